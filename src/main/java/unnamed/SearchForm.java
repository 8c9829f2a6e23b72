/*
 * Searches stickers or people and shows the results below fixed search controls. The constructor
 * adds the scope choice, search field and search button as children 0 to 2. The button checks the
 * query length and starts a sticker or people search task. The response arrives in onSearchResult,
 * which places a result list at child index 3 and sets searchMode; updateMenu and onFieldSelected
 * then branch on that mode. Scope index and mode are numbered differently: scope 0 is sticker
 * search, yet mode 0 shows people and mode 1 shows stickers.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * userinterface to search for stickers and people
 * by creating a list of children containing search choice, search query and search results
 */
public final class SearchForm extends ScreenContainer implements FieldListener
{
   /**
    * current search mode, -1 while no results are shown
    * determines the carousel items and the action on selection
    */
   private int searchMode = -1;

   /** choice containing search categories */
   private TextList       scopeChoice;

   /** text input describing what user is looking for */
   private TextInputItem  searchField;

   /** start search button */
   private ListRow    searchButton;

   /** presents search results */
   private BuddyListCanvas peopleResults = null;

   /** presents search results */
   private StickerWearerList  stickerResults = null;

   /**
    * initalize search interface
    */
   public SearchForm()
   {
      super("search", "back", "minimize");
      this.hasMenu = true;

      // Scope index 0 is sticker and 1 is people; onFieldSelected tests the selected index to pick
      // the search task.
      this.scopeChoice = new TextList(2);
      this.scopeChoice.setLabel(0, "sticker");
      this.scopeChoice.setLabel(1, "people");
      this.scopeChoice.setTitle("what are you looking for?", false);
      this.scopeChoice.setSelected(0);
      this.searchField = new TextInputItem("name or keyword:", null);
      this.searchButton = new ListRow((byte) 2, "start search", ImageCache.getInstance().getIcon(
          (byte) 0));
      this.searchButton.backgroundColor = 15132390;

      this.addChild(this.scopeChoice, this);
      this.addChild(this.searchField, this);
      this.addChild(this.searchButton, this);

      this.showsAdBanner = true;
      this.adKey = "2125";
   }


   /* (non-Javadoc)
    * @see unnamed.ScreenContainer#onAction(int)
    */
   public final void onAction(int softkey)
   {
      switch (softkey)
      {
         // Softkey 6 minimizes and 7 returns to the parent; both also reach the base key handling.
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
      switch (this.searchMode)
      {
         // With searchMode -1 or any other unknown mode, no carousel items are shown.
         default:
            carousel.setCount(0);
            break;

         case 0:
            // Items appear only while a result list has focus; the search controls get an empty
            // menu.
            if (this.getFocusedChild() instanceof ObjectList)
            {
               // The people menu uses the value from getUserData as the name in both item labels.
               String selected = (String)this.getUserData();

               carousel.setCount(2);
               carousel.setItem(0, "profile of ".concat(selected), (byte) 7);
               carousel.setItem(1, "message to ".concat(selected), (byte) 5);
            }
            else
            {
               carousel.setCount(0);
            }
            break;

         case 1:
            if (this.getFocusedChild() instanceof ObjectList)
            {
               ParamMap map = (ParamMap)this.stickerResults.getValue();
               boolean wearing = false;

               try
               {
                  // Only an "s" value of 1 gives the single profile item; a missing or non-numeric
                  // value counts as not 1.
                  wearing = Integer.parseInt(String.valueOf(map.get("s"))) == 1 ? true : false;
               }
               catch (Exception exc)
               {}

               if (wearing)
               {
                  carousel.setCount(1);
                  carousel.setItem(0, "show sticker profile", (byte) 0);
               }
               else
               {
                  // Otherwise item 0 is the take or request action and item 1 is the profile, so
                  // the profile's index depends on the "s" flag. onFieldSelected mirrors this by
                  // opening the profile from item 0 when the flag is 1.
                  carousel.setCount(2);

                  int privacy = 0;

                  try
                  {
                     privacy = Integer.parseInt(String.valueOf(map.get("p")));
                  }
                  catch (Exception exc)
                  {}

                  // A "p" value of 2 turns item 0 into a request; a missing or unparsable value
                  // counts as 0.
                  if (privacy == 2)
                  {
                     carousel.setItem(0, "request sticker", (byte) 6);
                  }
                  else
                  {
                     carousel.setItem(0, "take sticker", (byte) 6);
                  }

                  carousel.setItem(1, "show sticker profile", (byte) 0);
               }
            }
            else
            {
               carousel.setCount(0);
            }
            break;
      }
   }


   /* (non-Javadoc)
    * @see unnamed.FieldListener#onFieldSelected(unnamed.UiItem)
    */
   public final void onFieldSelected(UiItem field)
   {
      Hashtable map = null;
      String name;

      if (field == this.searchField)
      {
         // Editing the search term opens an EditForm bound to the field, with this form as its
         // listener.
         this.controller.setCurrentDisplayable(new EditForm("search term (min. 3 characters):", this.searchField, this, 3));
      }
      else if (field == this.scopeChoice)
      {
         // the scope choice needs no action
      }
      else if (field == this.searchButton)
      {
         // A trimmed length under 3 is refused: " ab " fails, while "abc" passes.
         if (this.searchField.getText() == null || this.searchField.getText().trim().length() < 3)
         {
            this.controller.showMessage("please enter at least 3 characters.");
         }
         else
         {
            // Scope 0 starts a sticker search and scope 1 a people search.
            if (this.scopeChoice.getSelected() == 0)
            {
               (new StickerSearchTask(this.searchField.getText())).start(this.app);
            }
            else
            {
               (new PeopleSearchTask(this.searchField.getText())).run(this.app);
            }
         }
      }
      else
      {
         // Any other field is a result row; the action depends on searchMode and on the chosen
         // carousel index.
         switch (this.searchMode)
         {
            default:
               break;

            case 0:
               name = (String)this.getUserData();

               // Nothing happens when getUserData gives null.
               if (name != null)
               {
                  // Indices match updateMenu mode 0: 0 loads the profile and 1 opens the composer.
                  switch (this.controller.getMenuSelection())
                  {
                     case 1:
                        this.controller.showComposer(name, this, null, 0);
                        break;

                     case 0:
                        (new ProfileLoader(name)).start(this.app);
                        break;
                  }
               }
               break;

            case 1:
               name = (String)this.getUserData();
               if (name != null)
               {
                  switch (this.controller.getMenuSelection())
                  {
                     case 0:
                     {
                        // Item 0 repeats the updateMenu checks on the selected result's map. An
                        // "s" of 1 opens the sticker profile, a "p" of 2 sends a sticker request,
                        // and anything else opens a topic form for a type 4 message whose sender
                        // and sticker are both the name.
                        if (this.stickerResults != null)
                        {
                           map = (ParamMap)this.stickerResults.getValue();
                        }

                        if (map != null)
                        {
                           boolean wearing = false;

                           try
                           {
                              wearing = Integer.parseInt(String.valueOf(map.get("s"))) == 1 ? true : false;
                           }
                           catch (Exception exc)
                           {}

                           if (wearing)
                           {
                              (new StickerProfileLoader(name)).load(this.app);
                           }
                           else
                           {
                              int privacy = 0;

                              try
                              {
                                 privacy = Integer.parseInt(String.valueOf(map.get("p")));
                              }
                              catch (Exception exc)
                              {}

                              if (privacy == 2)
                              {
                                 new StickerMessenger(this.app).requestSticker(name);
                              }
                              else
                              {
                                 Message message = new Message();
                                 message.stickerName = name;
                                 message.senderName = message.stickerName;
                                 message.type = 4;
                                 StickerTopicForm topicScreen = new StickerTopicForm(message, null);
                                 this.controller.navigate(topicScreen);
                              }
                           }
                        }
                        else
                        {
                           // Without a result map, the same type 4 topic form opens as for a
                           // non-private sticker.
                           Message message = new Message();
                           message.stickerName = name;
                           message.senderName = message.stickerName;
                           message.type = 4;
                           StickerTopicForm topicScreen = new StickerTopicForm(message, null);
                           this.controller.navigate(topicScreen);
                        }
                     }
                     break;


                     // Item 1 is only offered when the "s" flag is not 1, and it always opens the
                     // sticker profile.
                     case 1:
                        (new StickerProfileLoader(name)).load(this.app);
                        break;
                  }
               }
               break;
         }
      }
   }


   /**
    * shows the results of a search
    * @param  results search response
    * @param  type search mode of the response
    */
   public final void onSearchResult(ParamMap results, int type) throws Exception
   {
      ParamMap map = null;

      if (type == 0)
      {
         // People results sit under "r"; a missing map throws and leaves searchMode as it was.
         map = results.getMap("r");

         if (map == null)
         {
            throw new Exception("no results");
         }

         this.showPeopleResults(map);
         this.searchMode = type;
      }
      else if (type == 1)
      {
         // Sticker results sit under "s", with the same throw on a missing map.
         map = results.getMap("s");

         if (map == null)
         {
            throw new Exception("no results");
         }

         this.showStickerResults(map);
         this.searchMode = type;
      }
      else
      {
         // Any other type clears the mode so the menus show nothing; the result child is left
         // unchanged.
         this.searchMode = -1;
      }
   }


   /**
    * initializes the result list of search mode 0 and puts it behind the search controls
    * @param results catalog containing results
    */
   private void showPeopleResults(ParamMap results)
   {
      this.peopleResults = new BuddyListCanvas(this);

      Vector names = new Vector();

      // Names keep the table's enumeration order, except that each case-insensitive exact match to
      // the query is moved to the front. Searching "anna" over "anna2" and "Anna" puts "Anna"
      // first; with several matches, the last one inserted ends up first.
      for (Enumeration keys = results.keys(); keys.hasMoreElements();)
      {
         String name = (String)keys.nextElement();

         if (this.searchField != null && name.toLowerCase().equals(this.searchField.getText().toLowerCase()))
         {
            names.insertElementAt(name, 0);
         }
         else
         {
            names.addElement(name);
         }
      }

      this.peopleResults.setItems(names, results);
      this.peopleResults.setListener(this);

      // The list replaces child 3 only when the children array already has more than three slots;
      // otherwise it is not attached here.
      if (this.children.length > 3)
      {
         this.children[3] = this.peopleResults;
      }
   }


   /**
    * initializes the result list of search mode 1 and puts it behind the search controls
    * @param results catalog containing results, grouped by category
    */
   private void showStickerResults(ParamMap results)
   {
      // Sections 0 to 13 are read by default. A "55" section narrows the range to 55 alone, and a
      // "56" section narrows it to 56 alone, taking precedence over 55. Keys "0", "3" and "55",
      // for example, read only section 55.
      int first = 0;
      int last = 13;

      if (results.containsKey(String.valueOf("55")))
      {
         last = first = 55;
      }

      if (results.containsKey(String.valueOf("56")))
      {
         last = first = 56;
      }

      Vector keys = new Vector();
      ParamMap categories = new ParamMap();

      for (int section = first; section <= last; section++)
      {
         if (results.containsKey(String.valueOf(section)))
         {
            Hashtable map;
            // Each section's names are flattened into one key list and one name-to-value map; an
            // exact query match goes to the front, as in the people list.
            Enumeration sectionNames = (map = results.getMap(String.valueOf(section))).keys();

            while (sectionNames.hasMoreElements())
            {
               String name = (String)sectionNames.nextElement();

               if (this.searchField != null && name.toLowerCase().equals(this.searchField.getText().toLowerCase()))
               {
                  keys.insertElementAt(name, 0);
               }
               else
               {
                  keys.addElement(name);
               }

               // A name found in two sections is added to the key list twice, and the map keeps
               // the later section's value.
               categories.put(name, map.get(name));
            }
         }
      }

      this.stickerResults = new StickerWearerList(this);

      this.stickerResults.setItems(keys, categories);
      this.stickerResults.setListener(this);

      // As with people results, child 3 is replaced only when the array has more than three slots.
      if (this.children.length > 3)
      {
         this.children[3] = this.stickerResults;
      }
   }
}
