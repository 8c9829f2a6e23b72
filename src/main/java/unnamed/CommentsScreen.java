/*
 * Shows the profile comments of one user, which may be the viewer. ProfileLoadTask builds this
 * screen and calls loadComments with the server reply. That call stores the user name, sets the
 * title and adds a list built from the reply's "c" map. The menu and the selection handler share
 * one rule: on one's own name there is only a write-comment entry, while for anyone else a message
 * entry sits at index 0. Both entries open the same composer for that user, with last argument 0
 * for a message and 2 for a comment.
 */
package unnamed;

public final class CommentsScreen extends ScreenContainer implements FieldListener {

  private String userName;
  
  public VisitHistoryItem commentList;
  
  public CommentsScreen()
  {
    super("", "back", "minimize");
  }
  
  /**
   * Code 6 minimizes and code 7 returns to the parent screen; every code, these two included, is
   * then passed on to handleKey.
   */
  public final void onAction(final int code)
  {
    switch(code)
    {
      case 6:
        controller.minimize();
        break;
      case 7:
        controller.showParent(this);
    }
    handleKey(code);
  }
  
  public final void updateMenu(final StickerCarousel menu)
  {
    // Compares against the viewer's own name, so loadComments must have set userName before the
    // menu is built.
    if(this.app.state.ownName.equals(this.userName))
    {
      menu.setItem(0, "write comment", (byte) 10);
      menu.setCount(1);
    }
    else
    {
      menu.setItem(0, "message to ".concat(this.userName), (byte) 5);
      menu.setItem(1, "write comment", (byte) 10);
      menu.setCount(2);
    }
  }
  
  public final void onFieldSelected(final UiItem field) {
    switch (controller.getMenuSelection()) {
      case 0:
        // On one's own comments the menu has only "write comment" at index 0, so this case falls
        // through to case 1 and opens the comment composer instead of a message.
        if(!this.app.state.ownName.equals(this.userName)) {
          controller.showComposer(this.userName, this, null, 0);
          break;
        }

      case 1:
        controller.showComposer(this.userName, this, null, 2);
        break;
    }
  }
  
  public final void loadComments(final String userName, final ParamMap result) {
    this.userName = userName;
    this.title = "more about ".concat(this.userName);
    // getMap yields null when "c" is missing or is not a nested map.
    this.commentList = new VisitHistoryItem(result.getMap("c"));
    commentList.setTitle("comments", false);
    addChild(commentList, this);
  }

}
