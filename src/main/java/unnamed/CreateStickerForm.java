package unnamed;

import com.game.CredentialStore;
import com.game.TimeFormat;

public final class CreateStickerForm extends ScreenContainer implements FieldListener, Callback
{
   private ChoiceItem    aboutField;
   private ImageItem     photoView;
   private TextInputItem nameField;
   private TextInputItem aboutTextField;
   private TextList categoryChoices;
   private ListRow  categoryItem;
   private TextList availabilityChoices;
   private ListRow  availabilityItem;
   private CheckBoxItem bulletinCheckbox;
   private CheckBoxItem rightsCheckbox;
   private ChoiceItem minorsWarning;
   private String[]     categoryOptions;
   private String[]     availabilityOptions;
   private PhotoSourceScreen infoDialog;
   private boolean initialized = false;
   private CachedImage profileData;

   public CreateStickerForm()
   {
      super("create new sticker", "cancel", "save");
      this.hasMenu = false;
   }

   /* (non-Javadoc)
    * @see unnamed.ScreenContainer#onEnter()
    */
   public final void onEnter()
   {
      boolean fileSupported = PhotoSourceScreen.isFileConnectionSupported();
      boolean videoSupported = PhotoSourceScreen.isVideoCaptureSupported();

      this.entered = true;
      this.parent = this.controller.currentScreen;

      if (fileSupported && videoSupported)
      {
         infoDialog = new PhotoSourceScreen("create new sticker",
             "here you can create a new sticker", this);
         infoDialog.setListener(this);
         this.controller.navigate(infoDialog);
      }
      else if (fileSupported && !videoSupported)
      {
         parent = controller.currentScreen;
         new PictureLoadThread(this).start();
      }
      else if (!fileSupported && videoSupported)
      {
         CameraViewfinder cameraView = new CameraViewfinder(this);
         this.controller.pushScreen(cameraView, false);
      }
      else
      {
         this.app.navigator.showMessage("API support error");
      }
   }

   /* (non-Javadoc)
    * @see unnamed.ScreenContainer#onAction(int)
    */
   public final void onAction(int softkey)
   {
      CreateStickerForm frm = this;

      switch (softkey)
      {
         case 6:
            boolean valid = false;

            if (this.nameField.getText() == null || frm.nameField.getText().trim().length() < 3)
            {
               this.controller.showMessage("error: input is too short (min. 3 characters)");
            }
            else if (frm.nameField.getText().equals(frm.app.prefs.get("user")))
            {
               this.controller.showMessage("error: please fill in all fields");
            }
            else
            {
               // the name may only contain letters, digits, '_' and '-'
               String name = frm.nameField.getText();
               boolean nameValid = true;

               for (int i = 0; i < name.length(); i++)
               {
                  char ch = name.charAt(i);

                  if ((ch < 'a' || ch > 'z') && (ch < 'A' || ch > 'Z') && (ch < '0' || ch > '9') && ch != '_' && ch != '-')
                  {
                     nameValid = false;
                     break;
                  }
               }

               if (nameValid == false)
               {
                  this.controller.showMessage("name of your sticker: only numbers (0-9), characters (aA-zZ), underscores (_) and minus (-).");
               }
               else if (frm.rightsCheckbox.isChecked() == false)
               {
                  this.controller.showMessage("error: please consider that stiqa is used by minors. please only upload pictures that are suitable for minors, because we are obliged to delete them otherwise.");
               }
               else
               {
                  valid = true;
               }
            }

            if (valid == true)
            {
               Sticker sticker = new Sticker();
               byte allowance = 0;

               // maps the chosen availability to the value sent with the sticker
               switch (availabilityChoices.getSelected())
               {
                  case 0:
                     allowance = 0;
                     break;
                  case 1:
                     allowance = 1;
                     break;
                  case 2:
                     allowance = 3;
                     break;
                  case 3:
                     allowance = 4;
                     break;
                  case 4:
                     allowance = 2;
                     break;
               }

               sticker.name = this.nameField.getText();
               sticker.tagLine = sticker.description = this.aboutTextField.getText();
               sticker.tags = "";
               sticker.category = (byte)(categoryChoices.getSelected()+1);
               sticker.active = true;
               sticker.id = sticker.name;
               sticker.createdDate = TimeFormat.formatClock();
               sticker.publisher = CredentialStore.getInstance().get("user");
               sticker.bulletinsAllowed = bulletinCheckbox.isChecked();
               (new StickerCreator(sticker, allowance, bulletinCheckbox.isChecked(), profileData )).start(app);
            }
            break;

         case 7:
            this.controller.navigate(this.parent);
            break;

         default:
            break;
      }

      this.handleKey(softkey);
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
      if (field == this.nameField)
      {
         this.controller.setCurrentDisplayable(new EditForm("name of your sticker", this.nameField, this, 3));
      }
      else if (field == this.aboutTextField)
      {
         this.controller.setCurrentDisplayable(new EditForm("what's it about?", this.aboutTextField, this, 3));
      }
      else if (field == this.categoryItem)
      {
         this.controller.navigate(new ChoiceScreen("category", this.categoryChoices, this));
      }
      else if (field == this.availabilityItem)
      {
         this.controller.navigate(new ChoiceScreen("availability", this.availabilityChoices, this));
      }
      else if (field == this.categoryChoices)
      {
         this.categoryItem.title = this.categoryOptions[this.categoryChoices.getSelected()];
         this.controller.refresh();
      }
      else if (field == this.availabilityChoices)
      {
         this.availabilityItem.title = this.availabilityOptions[this.availabilityChoices.getSelected()];
         this.controller.refresh();
      }
   }

   /* (non-Javadoc)
    * @see unnamed.Callback#onResult(java.lang.Object, java.lang.Object)
    */
   public final void onResult(Object result, Object tag)
   {
      if (result == null)
      {
         this.controller.navigate(this.parent);
      }
      else
      {
         profileData = (CachedImage)result;
         CreateStickerForm frm = this;

         if ( initialized == false )
         {
            ImageCache cache = ImageCache.getInstance();

            frm.aboutField = new ChoiceItem("\n", true, true);
            frm.aboutField.setTitle("about your new sticker", false);
            frm.photoView = new ImageItem(frm.profileData.image, 3);
            frm.nameField = new TextInputItem("name of your sticker", "");
            frm.aboutTextField = new TextInputItem("what's it about?", "");
            frm.categoryChoices = new TextList(12);
            frm.categoryOptions = new String[12];
            frm.categoryOptions[0] = "what i am";
            frm.categoryOptions[1] = "what i do for a living";
            frm.categoryOptions[2] = "where i am during the day";
            frm.categoryOptions[3] = "where i am at night";
            frm.categoryOptions[4] = "what i'm busy with";
            frm.categoryOptions[5] = "what i love";
            frm.categoryOptions[6] = "what i have to offer";
            frm.categoryOptions[7] = "what i'm missing";
            frm.categoryOptions[8] = "what i listen to";
            frm.categoryOptions[9] = "what i like watching";
            frm.categoryOptions[10] = "what i spend my money on";
            frm.categoryOptions[11] = "everything else";

            for (int i = 0; i < 12; i++)
            {
               frm.categoryChoices.setLabel(i, frm.categoryOptions[i]);
            }

            frm.categoryChoices.setSelected(0);
            frm.categoryItem = new ListRow((byte) 0, "", "", cache.getIcon((byte) 14));
            frm.categoryItem.title = frm.categoryOptions[0];
            frm.categoryItem.setTitle("category", false);
            frm.availabilityOptions = new String[4];
            frm.availabilityChoices = new TextList(4);
            frm.availabilityOptions[0] = "free for everyone";
            frm.availabilityOptions[1] = "by request only";
            frm.availabilityOptions[2] = "belongs to me only";
            frm.availabilityOptions[3] = "is secret";

            for (int i = 0; i < 4; i++)
            {
               frm.availabilityChoices.setLabel(i, frm.availabilityOptions[i]);
            }

            frm.availabilityItem = new ListRow((byte) 0, "", "", cache.getIcon((byte) 14));
            frm.availabilityItem.title = frm.availabilityOptions[0];
            frm.availabilityItem.setTitle("availability", false);
            frm.bulletinCheckbox = new CheckBoxItem("allow bulletins (mass messaging)", "0");
            frm.rightsCheckbox = new CheckBoxItem("i hold all the rights to upload this image", "0");
            frm.minorsWarning = new ChoiceItem(
                "please consider that stiqa is used by minors. please only upload pictures that are suitable for minors, "+
                "because we are obliged to delete them otherwise.",
                true, true);

            frm.addChild(frm.aboutField, frm);
            frm.addChild(frm.photoView, frm);
            frm.addChild(new ChoiceItem("\n", false, true), frm);
            frm.addChild(frm.nameField, frm);
            frm.addChild(frm.aboutTextField, frm);
            frm.addChild(frm.categoryItem, frm);
            frm.addChild(frm.availabilityItem, frm);
            frm.addChild(frm.bulletinCheckbox, frm);
            frm.addChild(new ChoiceItem(
                "if you say yes, people wearing your sticker may send bulletins to other wearers of the sticker",
                false, true), frm);
            frm.addChild(frm.rightsCheckbox, frm);
            frm.addChild(frm.minorsWarning, frm);
            initialized = true;

         }
         else
         {
            frm.getChildren()[1] = new ImageItem(frm.profileData.image, 3);
         }

         frm.focusIndex = 3;
         frm.children[frm.focusIndex].onShow();
         controller.currentScreen = parent;
         this.controller.navigate(this);
      }
   }
}
