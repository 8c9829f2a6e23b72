/*
 * Shows a menu of activity feeds and member recommendations. The constructor adds a header and
 * four rows and focuses the first row. Selecting a row starts either a StatusUpdateLoader, with a
 * filter string for own, friends' or all members' updates, or an InterestingPeopleLoader.
 * paintBody refreshes the friends row subtitle from the app's new-event count before every paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * panel with world options
 */
public final class WorldScreen extends ScreenContainer implements FieldListener
{
   private ChoiceItem headerText;
   private ListRow    peopleItem;
   private ListRow    friendsEventsItem;
   private ListRow    myStuffItem;
   private ListRow    everyoneItem;

   public WorldScreen()
   {
      super("stiqa world", "back", "minimize");
      this.hasMenu = false;

      ImageCache cache = ImageCache.getInstance();

      this.headerText = new ChoiceItem("\nsee what is happening on stiqa right now!\n", true, true);

      this.peopleItem = new ListRow((byte) 1, "interesting people", "people you should know", ImageCache.getInstance().getSymbol((byte) 8));
      this.peopleItem.backgroundColor = 15132390;
      this.peopleItem.setTitle("stiqa recommends: members", false);

      this.myStuffItem = new ListRow((byte) 1, "by me", "", cache.getIcon((byte) 44));
      this.myStuffItem.backgroundColor = 15132390;
      this.myStuffItem.setTitle("interesting stuff", false);

      this.friendsEventsItem = new ListRow((byte) 1, "by my friends", "", cache.getIcon((byte) 43));
      this.friendsEventsItem.backgroundColor = 16777215;

      this.everyoneItem = new ListRow((byte) 1, "by everyone", "", cache.getIcon((byte) 45));
      this.everyoneItem.backgroundColor = 15132390;

      // Add order sets the indices: 0 header, 1 by me, 2 by friends, 3 by everyone, 4 people;
      // focusIndex 1 therefore selects the by-me row.
      this.addChild(this.headerText, this);
      this.addChild(this.myStuffItem, this);
      this.addChild(this.friendsEventsItem, this);
      this.addChild(this.everyoneItem, this);
      this.addChild(this.peopleItem, this);
      this.focusIndex = 1;
      this.children[this.focusIndex].onShow();
      this.showsAdBanner = true;
      this.adKey = "2121";
   }


   /* (non-Javadoc)
    * @see unnamed.ScreenContainer#onAction(int)
    */
   public final void onAction(int softkey)
   {
      switch (softkey)
      {
         // Softkey 6 minimizes and 7 returns to the parent; both also go through the base key
         // handling.
         case 6:
            this.controller.minimize();
            break;

         case 7:
            this.controller.showParent(this);
            break;
      }

      this.handleKey(softkey);
   }


   /* (non-Javadoc)
    * @see unnamed.ScreenContainer#paintBody(javax.microedition.lcdui.Graphics)
    */
   public final void paintBody(Graphics g)
   {
      // Exactly 1 gives the singular text; any other count, including 0, gives "N new events", so
      // 5 becomes "5 new events".
      if (this.app.state.newEventCount == 1)
      {
         this.friendsEventsItem.subtitle = "1 new event";
      }
      else
      {
         this.friendsEventsItem.subtitle = this.app.state.newEventCount+" new events";
      }

      this.paint(g);
   }


   /* (non-Javadoc)
    * @see unnamed.ScreenContainer#updateMenu(unnamed.StickerCarousel)
    */
   public final void updateMenu(StickerCarousel carousel) {}

   /* (non-Javadoc)
    * @see unnamed.FieldListener#onFieldSelected(unnamed.UiItem)
    */
   public final void onFieldSelected(UiItem field)
   {
      if (field == this.friendsEventsItem)
      {
         // Opening the friends feed zeroes the count, so the next paint shows "0 new events".
         this.app.state.newEventCount = 0;

         (new StatusUpdateLoader("byFriends")).start(this.app);
      }
      else if (field == this.myStuffItem)
      {
         (new StatusUpdateLoader("onlyMyOwn")).start(this.app);
      }
      else if (field == this.everyoneItem)
      {
         (new StatusUpdateLoader("byAllMembers")).start(this.app);
      }
      else if (field == this.peopleItem)
      {
         (new InterestingPeopleLoader()).start(this.app);
      }
   }
}
