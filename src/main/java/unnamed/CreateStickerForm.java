/*
 * Builds and submits a new-sticker form around a picture chosen by the user. onEnter picks a
 * picture source from the platform's file and video support: a source-choice screen, a
 * picture-loading thread or a camera viewfinder, each given this form to report back to. The
 * picture returns through onResult. On the first non-null result it builds all form rows; after
 * that it only swaps the photo row. It then focuses the name field and shows the form.
 * onFieldSelected opens editors and choice screens and copies chosen labels into row titles.
 * Softkey 6 in onAction validates the inputs and starts a StickerCreator, so the input fields must
 * already exist, which they only do once onResult has run with a picture.
 */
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
   /**
    * Labels of the category list, indexed like categoryChoices, so a selected index maps straight
    * to the row title.
    */
   private String[]     categoryOptions;
   private String[]     availabilityOptions;
   private PhotoSourceScreen sourceScreen;
   /**
    * Becomes true after the first non-null picture result has built the rows; later results only
    * replace the photo row.
    */
   private boolean initialized = false;
   /**
    * Last picture delivered to onResult; it is shown in the form and handed to StickerCreator on
    * save.
    */
   private CachedImage picture;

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
      // Remembers the screen shown on entry; cancel and a null picture result both navigate back
      // to it.
      this.parent = this.controller.currentScreen;

      // Both sources available: the user chooses between them on a separate screen that has this
      // form as its listener.
      if (fileSupported && videoSupported)
      {
         sourceScreen = new PhotoSourceScreen("create new sticker",
             "here you can create a new sticker", this);
         sourceScreen.setListener(this);
         this.controller.navigate(sourceScreen);
      }
      else if (fileSupported && !videoSupported)
      {
         parent = controller.currentScreen;
         // Only file access: a background thread loads the picture and reports back to this form.
         new PictureLoadThread(this).start();
      }
      else if (!fileSupported && videoSupported)
      {
         CameraViewfinder cameraView = new CameraViewfinder(this);
         // Only video capture: the camera viewfinder is pushed with this form as the receiver of
         // the captured picture.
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
      switch (softkey)
      {
         // Softkey 6 checks the inputs in turn and stops at the first failure with a message; the
         // sticker is submitted only when valid ends up true.
         case 6:
            boolean valid = false;

            // The length test uses the trimmed text, so " ab " counts as 2 characters and is
            // rejected.
            if (this.nameField.getText() == null || this.nameField.getText().trim().length() < 3)
            {
               this.controller.showMessage("error: input is too short (min. 3 characters)");
            }
            else if (this.nameField.getText().equals(this.app.prefs.get("user")))
            {
               this.controller.showMessage("error: please fill in all fields");
            }
            else
            {
               // the name may only contain letters, digits, '_' and '-'
               String name = this.nameField.getText();
               boolean nameValid = true;

               // Stops at the first disallowed character: "my-pic_2" passes, while "my pic" fails
               // at the space.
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
               else if (this.rightsCheckbox.isChecked() == false)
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
               byte availability = 0;

               // maps the chosen availability to the value sent with the sticker
               switch (availabilityChoices.getSelected())
               {
                  // The list order is not the sent order: "belongs to me only" at index 2 is sent
                  // as 3 and "is secret" at index 3 as 4; an index with no case leaves 0.
                  case 0:
                     availability = 0;
                     break;
                  case 1:
                     availability = 1;
                     break;
                  case 2:
                     availability = 3;
                     break;
                  case 3:
                     availability = 4;
                     break;
                  case 4:
                     availability = 2;
                     break;
               }

               sticker.name = this.nameField.getText();
               // The about text fills both tagLine and description, and tags are sent empty.
               sticker.tagLine = sticker.description = this.aboutTextField.getText();
               sticker.tags = "";
               // Categories are sent one-based: "what i am" at index 0 becomes 1, and "everything
               // else" at index 11 becomes 12.
               sticker.category = (byte)(categoryChoices.getSelected()+1);
               sticker.active = true;
               // The sticker name doubles as its id.
               sticker.id = sticker.name;
               sticker.createdDate = TimeFormat.formatClock();
               // The publisher comes from the credential store, not from the preferences value
               // compared during validation.
               sticker.publisher = CredentialStore.getInstance().get("user");
               sticker.bulletinsAllowed = bulletinCheckbox.isChecked();
               (new StickerCreator(sticker, availability, bulletinCheckbox.isChecked(), picture )).start(app);
            }
            break;

         case 7:
            // Softkey 7 goes back to the screen recorded on entry without saving.
            this.controller.navigate(this.parent);
            break;

         default:
            break;
      }

      // Every softkey, including 6 and 7, also goes through the base key handling.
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
      // The two text fields each open an EditForm bound to that field, with this form as its
      // listener.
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
         // The category and availability rows open a ChoiceScreen over the shared TextList, with
         // this form as its listener.
         this.controller.navigate(new ChoiceScreen("category", this.categoryChoices, this));
      }
      else if (field == this.availabilityItem)
      {
         this.controller.navigate(new ChoiceScreen("availability", this.availabilityChoices, this));
      }
      else if (field == this.categoryChoices)
      {
         // When a choice list reports a selection, its row shows the matching label; selecting
         // index 5, for example, sets the category row to "what i love".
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
      // A null result returns to the screen recorded in onEnter without building or changing any
      // rows.
      if (result == null)
      {
         this.controller.navigate(this.parent);
      }
      else
      {
         picture = (CachedImage)result;
         if ( initialized == false )
         {
            ImageCache cache = ImageCache.getInstance();

            this.aboutField = new ChoiceItem("\n", true, true);
            this.aboutField.setTitle("about your new sticker", false);
            this.photoView = new ImageItem(this.picture.image, 3);
            this.nameField = new TextInputItem("name of your sticker", "");
            this.aboutTextField = new TextInputItem("what's it about?", "");
            // Twelve categories. The labels are copied into the list in the same order, and index
            // 0 is preselected to match the initial row title.
            this.categoryChoices = new TextList(12);
            this.categoryOptions = new String[12];
            this.categoryOptions[0] = "what i am";
            this.categoryOptions[1] = "what i do for a living";
            this.categoryOptions[2] = "where i am during the day";
            this.categoryOptions[3] = "where i am at night";
            this.categoryOptions[4] = "what i'm busy with";
            this.categoryOptions[5] = "what i love";
            this.categoryOptions[6] = "what i have to offer";
            this.categoryOptions[7] = "what i'm missing";
            this.categoryOptions[8] = "what i listen to";
            this.categoryOptions[9] = "what i like watching";
            this.categoryOptions[10] = "what i spend my money on";
            this.categoryOptions[11] = "everything else";

            for (int i = 0; i < 12; i++)
            {
               this.categoryChoices.setLabel(i, this.categoryOptions[i]);
            }

            this.categoryChoices.setSelected(0);
            this.categoryItem = new ListRow((byte) 0, "", "", cache.getIcon((byte) 14));
            this.categoryItem.title = this.categoryOptions[0];
            this.categoryItem.setTitle("category", false);
            // Four availability options; the row starts by showing option 0.
            this.availabilityOptions = new String[4];
            this.availabilityChoices = new TextList(4);
            this.availabilityOptions[0] = "free for everyone";
            this.availabilityOptions[1] = "by request only";
            this.availabilityOptions[2] = "belongs to me only";
            this.availabilityOptions[3] = "is secret";

            for (int i = 0; i < 4; i++)
            {
               this.availabilityChoices.setLabel(i, this.availabilityOptions[i]);
            }

            this.availabilityItem = new ListRow((byte) 0, "", "", cache.getIcon((byte) 14));
            this.availabilityItem.title = this.availabilityOptions[0];
            this.availabilityItem.setTitle("availability", false);
            this.bulletinCheckbox = new CheckBoxItem("allow bulletins (mass messaging)", "0");
            this.rightsCheckbox = new CheckBoxItem("i hold all the rights to upload this image", "0");
            this.minorsWarning = new ChoiceItem(
                "please consider that stiqa is used by minors. please only upload pictures that are suitable for minors, "+
                "because we are obliged to delete them otherwise.",
                true, true);

            // Add order fixes the child indices: 0 header, 1 photo, 2 spacer, 3 name field, then
            // about text, category, availability, the bulletin checkbox with its note, the rights
            // checkbox and the minors notice.
            this.addChild(this.aboutField, this);
            this.addChild(this.photoView, this);
            this.addChild(new ChoiceItem("\n", false, true), this);
            this.addChild(this.nameField, this);
            this.addChild(this.aboutTextField, this);
            this.addChild(this.categoryItem, this);
            this.addChild(this.availabilityItem, this);
            this.addChild(this.bulletinCheckbox, this);
            this.addChild(new ChoiceItem(
                "if you say yes, people wearing your sticker may send bulletins to other wearers of the sticker",
                false, true), this);
            this.addChild(this.rightsCheckbox, this);
            this.addChild(this.minorsWarning, this);
            initialized = true;

         }
         else
         {
            // On later results only the photo at index 1 is replaced, so text and choices already
            // entered are kept.
            this.getChildren()[1] = new ImageItem(this.picture.image, 3);
         }

         // Focus starts on the name field at index 3, and onShow is called on that newly focused
         // child.
         this.focusIndex = 3;
         this.children[this.focusIndex].onShow();
         // The controller's current screen is reset to the recorded parent before this form is
         // shown.
         controller.currentScreen = parent;
         this.controller.navigate(this);
      }
   }
}
