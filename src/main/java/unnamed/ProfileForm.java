/*
 * Displays another member's profile and offers actions on it. showProfile must run first. It
 * stores the UserData and adds rows for the connection and hometown, shared stickers and meetings,
 * optional links, the member's stickers and optional about text. updateMenu fills the carousel
 * according to the focused row. onFieldSelected acts on the focused row and falls back to the
 * carousel index for the member actions, so the two methods rely on the same six-item order.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;

import com.game.AppController;
import com.game.TimeFormat;

public final class ProfileForm extends ScreenContainer implements FieldListener
{
   /**
    * Set by showProfile and read by every menu and selection branch.
    */
   private UserData         profile;
   private ProfileRow       profileItem;
   private ObjectList       linkItem;
   private StickerSectionList       stickersItem;

   public ProfileForm()
   {
      super("", "back", "minimize");
      this.menuIndex = 2;
   }

   /* (non-Javadoc)
    * @see unnamed.ScreenContainer#onAction(int)
    */
   public final void onAction(int softkey)
   {
      switch (softkey)
      {
         // Softkey 6 minimizes and 7 returns to the parent; both then go through the base key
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
    * @see unnamed.ScreenContainer#updateMenu(unnamed.StickerCarousel)
    */
   public final void updateMenu(StickerCarousel carousel)
   {
      // The profile row offers an action only when it carries a value; otherwise the member-wide
      // menu below is shown.
      if (this.getFocusedChild() == this.profileItem && this.profileItem.getValue() != null)
      {
         carousel.setItem(0, TextUtil.format("show profile of %s", String.valueOf(this.profileItem.getValue())), (byte) 7);
         carousel.setCount(1);
         carousel.scrollTo(0);
      }
      else if (this.getFocusedChild() == this.linkItem)
      {
         carousel.setItem(0, TextUtil.format("show profile of %s", this.profile.nickname), (byte) 7);
         carousel.setCount(1);
         carousel.scrollTo(0);
      }
      else if (this.getFocusedChild() == this.stickersItem)
      {
         carousel.setItem(0, "show sticker profile", (byte) 0);
         carousel.setCount(1);
         carousel.scrollTo(0);
      }
      else
      {
         // Indices 0 to 5 here match the cases in onFieldSelected: stickers, friends, message,
         // more about, friendship and memo.
         carousel.setItem(0, TextUtil.format("show stickers of %s", this.profile.nickname), (byte) 27);
         carousel.setItem(1, TextUtil.format("show friends of %s", this.profile.nickname), (byte) 33);
         carousel.setItem(2, TextUtil.format("send message to %s", this.profile.nickname), (byte) 5);
         carousel.setItem(3, "more about "+this.profile.nickname, (byte) 29);

         // Index 4 depends on friendship state: friends are offered ending the friendship, others
         // are offered befriending.
         if (this.profile.isFriend)
         {
            carousel.setItem(4, "end friendship with "+this.profile.nickname+" ", (byte) 23);
         }
         else
         {
            carousel.setItem(4, TextUtil.format(" befriend with %s", this.profile.nickname), (byte) 9);
         }

         carousel.setItem(5, "write memo about "+this.profile.nickname, (byte) 10);
         carousel.setCount(6);
      }
   }

   /**
    * show profile on screen
    * @param user
    */
   public final void showProfile(UserData user)
   {
      String connectionPath = "1";
      String genderAndAge = "";

      this.profile = user;

      // A non-empty connectionPath from the profile wins; otherwise friends get "1" and others
      // "0".
      if (this.profile.connectionPath != null && !this.profile.connectionPath.equals(""))
      {
         connectionPath = this.profile.connectionPath;
      }
      else
      {
         if (this.profile.isFriend)
         {
            connectionPath = "1";
         }
         else
         {
            connectionPath = "0";
         }
      }

      // Gender 3 and age 0 mark unknown values. Gender 1 with age 25 gives " (m/25)", gender 3
      // with age 25 gives " (25)", gender 2 with age 0 gives "(f)", and both unknown give an empty
      // suffix.
      if (this.profile.gender == 3 || this.profile.age == 0)
      {
         if (this.profile.gender != 3 || this.profile.age != 0)
         {
            if (this.profile.gender == 3 && this.profile.age != 0)
            {
               genderAndAge = " ("+String.valueOf(this.profile.age)+")";
            }
            else if (this.profile.gender != 3 && this.profile.age == 0)
            {
               switch (this.profile.gender)
               {
                  case 1:
                     genderAndAge = "("+"m"+")";
                     break;

                  case 2:
                     genderAndAge = "("+"f"+")";
                     break;
               }
            }
         }
      }
      else
      {
         switch (this.profile.gender)
         {
            case 1:
               genderAndAge = " ("+"m"+"/"+String.valueOf(this.profile.age)+")";
               break;

            case 2:
               genderAndAge = " ("+"f"+"/"+String.valueOf(this.profile.age)+")";
               break;
         }
      }

      this.profileItem = new ProfileRow(connectionPath, this.profile.nickname, "you", this.profile, AppController.getInstance(), true);
      // The screen title is the nickname followed by that suffix.
      this.title = this.profile.nickname.concat(genderAndAge);
      // A missing hometown shows as "from ?".
      this.profileItem.setTitle("from "+ (this.profile.hometown != null ? this.profile.hometown : "?"), false);
      this.addChild(this.profileItem, this);

      StringBuffer profileText = new StringBuffer();
      profileText.append("stick-o-meter: ");
      // A missing stick-o-meter value shows as 0.
      profileText.append( this.profile.stickometer != null ? this.profile.stickometer : "0");
      profileText.append(" stickers in common \n");

      if (this.profile.meetCount > 0)
      {
         profileText.append("you've met "+this.profile.meetCount+" times,\n");
         profileText.append("the last time was "+TimeFormat.formatAgo(this.profile.lastMetTime));
      }
      else
      {
         profileText.append("you've never met.");
      }

      ChoiceItem textItem = new ChoiceItem(profileText.toString(), false, false);
      textItem.setTitle("you and "+this.profile.nickname, false);
      this.addChild(textItem, this);

      // The link list appears only when links exist. Its keys are copied from the table in
      // enumeration order, and the full table is passed along as its data.
      if (user.links != null && user.links.size() > 0)
      {
         Vector keys = new Vector();

         for (Enumeration itr = this.profile.links.keys(); itr.hasMoreElements();)
         {
            keys.addElement(itr.nextElement());
         }

         this.linkItem = new LocationHistoryList(this);
         this.linkItem.setItems(keys, this.profile.links);

         this.addChild(this.linkItem, this);
      }

      // The sticker list is added in every case, unlike the link and about rows.
      this.stickersItem = new StickerSectionList(user.stickers);
      this.addChild(this.stickersItem, this);

      // The about block is skipped when the text is null or only whitespace.
      if (this.profile.aboutText != null && this.profile.aboutText.trim().equals("") == false)
      {
         textItem = new ChoiceItem(this.profile.aboutText, true, false);
         textItem.setTitle("worth knowing about "+this.profile.nickname, false);
         this.addChild(textItem, this);
      }

      // Focus is reset only after all rows have been added.
      this.resetFocus();
   }


   /* (non-Javadoc)
    * @see unnamed.FieldListener#onFieldSelected(unnamed.UiItem)
    */
   public final void onFieldSelected(UiItem field)
   {
      // Dispatch uses the focused row, not the field argument; a profile row without a value falls
      // through to the member menu.
      if (this.getFocusedChild() == this.profileItem && this.profileItem.getValue() != null)
      {
         (new ProfileLoader((String)this.profileItem.getValue())).start(this.app);
      }
      else if (this.getFocusedChild() == this.linkItem)
      {
         // Opens the link's "u" entry through the platform; if no handler exists, the message
         // shows that address instead.
         Hashtable dataMap = (ParamMap)this.linkItem.getValue();

         try
         {
            this.app.midlet.platformRequest(String.valueOf(dataMap.get("u")));
         }
         catch (ConnectionNotFoundException cnf)
         {
            this.controller.showMessage("unfortunetly stiqa couldn't start the browser. you can "+String.valueOf(dataMap.get("u"))+" open directly.");
            cnf.printStackTrace();
         }
      }
      else if ( this.getFocusedChild() == this.stickersItem)
      {
         String sticker = (String)this.stickersItem.getValue();
         // Nothing happens when the focused sticker row has no value.
         if ( sticker != null )
         {
            (new StickerProfileLoader(sticker)).load(this.app);
         }
      }
      else
      {
         // Cases follow the carousel order set in updateMenu.
         switch (this.controller.getMenuSelection())
         {
            case 0: // list stickers user wore
               (new StickerLoader(this.profile.nickname, 2)).run(this.app);
               break;

            case 1:
               (new FriendListRequest(this.profile.nickname, 0)).execute(this.app);
               break;

            case 2:
               this.controller.showComposer(this.profile.nickname, this, null, 0);
               break;

            case 3:
               (new ProfileLoadTask(this.profile.nickname)).execute(this.app);
               break;

            case 4:
               // Friends get a dialog. Others get a composer, except when the profile carries the
               // user's own name, in which case nothing happens.
               if (this.profile.isFriend)
               {
                  this.controller.showDialog(3, this.profile.nickname);
               }
               else
               {
                  if (!this.profile.nickname.equals(this.app.state.ownName))
                  {
                     this.controller.showComposer(this.profile.nickname, this, null, 4);
                  }
               }
               break;

            case 5:
               this.controller.showComposer(this.profile.nickname, this, null, 3);
               break;
         }
      }
   }
}
