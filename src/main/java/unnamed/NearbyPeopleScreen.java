/*
 * Shows the people found around the user in four lists fed from the contacts' active, recent, city
 * and region lists, plus an empty-state notice and, when AdManager.isGerman, a header item.
 * Children are added in a fixed order, so focus positions are plain numbers: header if added,
 * notice, then the four lists. paintBody re-syncs the lists when the contacts changed after the
 * last sync and moves focus to the list holding the selected user; updateMenu and onFieldSelected
 * share menu positions, so an item's index in one must match its case in the other.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NearbyPeopleScreen extends ScreenContainer implements FieldListener {
  private ObjectList nearbyList;

  private ObjectList walkingList;

  private ObjectList cityList;

  private ObjectList regionList;

  /**
   * Time of the last copy from the contacts, compared with their last update in paintBody.
   */
  private long lastRefresh = 0;

  private ChoiceItem emptyNotice;

  private AvatarItem header;

  public NearbyPeopleScreen() {
    super("people around you", "back", "minimize");
    menuIndex = 1;
    showsAdBanner = true;
    adBannerInList = true;
    adKey = "2122";
  }

  public void onEnter() {
    header = new AvatarItem(controller.canvas);
    emptyNotice = new ChoiceItem(
        "you haven't met anybody yet.\n\nthis can be caused by: not having your bluetooth enabled (please check the settings on your mobile) or by sitting at home all by your lonesome self. go out now and meet new people with meetmate!",
        true, true);
    nearbyList = new ProfileRowList(this, "nearby");
    walkingList = new ProfileRowList(this, "within walking distance");
    cityList = new ProfileRowList(this, "in the city");
    regionList = new ProfileRowList(this, "in the region");
    nearbyList.setItems(app.state.contacts.activeList, app.state.contacts.contactsByName);
    walkingList.setItems(app.state.contacts.recentList, app.state.contacts.contactsByName);
    cityList.setItems(app.state.contacts.cityList, app.state.contacts.contactsByName);
    regionList.setItems(app.state.contacts.regionList, app.state.contacts.contactsByName);
    lastRefresh = System.currentTimeMillis();
    if (AdManager.isGerman) {
      addChild(header, this);
    }
    emptyNotice.setVisible(false);
    addChild(emptyNotice, this);
    addChild(nearbyList, this);
    addChild(walkingList, this);
    addChild(cityList, this);
    addChild(regionList, this);
    // Focus starts on nearbyList: index 2 after header and notice, index 1 with only the notice
    // before it.
    if (AdManager.isGerman) {
      focusIndex = 2;
    } else {
      focusIndex = 1;
    }
    // check if all lists are empty
    if (app.state.contacts.activeList.size() == 0 && app.state.contacts.recentList.size() == 0
        && app.state.contacts.cityList.size() == 0 && app.state.contacts.regionList.size() == 0) {
      focusIndex--;
    }
    children[focusIndex].onShow();
    // The header is hidden on entry whether or not it was added as a child.
    header.onHide();
  }

  public void onAction(int action) {
    // Keys go to the container first; action 6 minimizes and action 7 returns to the parent
    // screen.
    handleKey(action);
    switch (action) {
      case 6: {
        controller.minimize();
        return;
      }
      case 7: {
        controller.showParent(this);
        break;
      }
    }
  }

  public void paintBody(Graphics g) {
    try {
      // Runs only when the contacts were updated after lastRefresh, so unchanged data is not
      // re-copied on each repaint.
      if (lastRefresh < app.state.contacts.getLastUpdate()) {
        nearbyList.setItems(app.state.contacts.activeList, app.state.contacts.contactsByName);
        walkingList.setItems(app.state.contacts.recentList, app.state.contacts.contactsByName);
        cityList.setItems(app.state.contacts.cityList, app.state.contacts.contactsByName);
        regionList.setItems(app.state.contacts.regionList, app.state.contacts.contactsByName);
        lastRefresh = System.currentTimeMillis();
        // find the selected user in one of the lists and hide all the rest
        {
          // A selected header is stored as the user data so the branch below can return focus to
          // it.
          if (adBannerInList && header.isSelected()) {
            setUserData(header);
          }
          Object userData = getUserData();
          // Indexes follow the child order: nearby 1, walking 2, city 3, region 4, each one higher
          // when adBannerInList and the header is present; the list holding the user is shown and
          // the others hidden.
          if (app.state.contacts.activeList.contains(userData)) {
            walkingList.onHide();
            cityList.onHide();
            regionList.onHide();
            focusIndex = 1;
            if (adBannerInList && AdManager.isGerman) {
              focusIndex = 2;
            }
            nearbyList.onShow();
          } else if (app.state.contacts.recentList.contains(userData)) {
            nearbyList.onHide();
            cityList.onHide();
            regionList.onHide();
            focusIndex = 2;
            if (adBannerInList && AdManager.isGerman) {
              focusIndex = 3;
            }
            walkingList.onShow();
          } else if (app.state.contacts.cityList.contains(userData)) {
            nearbyList.onHide();
            walkingList.onHide();
            regionList.onHide();
            focusIndex = 3;
            if (adBannerInList && AdManager.isGerman) {
              focusIndex = 4;
            }
            cityList.onShow();
          } else if (app.state.contacts.regionList.contains(userData)) {
            nearbyList.onHide();
            walkingList.onHide();
            cityList.onHide();
            focusIndex = 4;
            if (adBannerInList && AdManager.isGerman) {
              focusIndex = 5;
            }
            regionList.onShow();
          } else if (userData == header) {
            nearbyList.onHide();
            walkingList.onHide();
            cityList.onHide();
            // Focus goes to index 0, the header's position when it was added.
            focusIndex = 0;
            if (adBannerInList) {
              focusIndex = 0;
            }
            regionList.onHide();
          }
        }
      }
      // The notice is visible and selectable only while all four lists are empty, so it can hold
      // focus then.
      if (app.state.contacts.activeList.size() == 0 && app.state.contacts.recentList.size() == 0
          && app.state.contacts.cityList.size() == 0 && app.state.contacts.regionList.size() == 0) {
        emptyNotice.setVisible(true);
        emptyNotice.setSelectable(true);
      } else {
        emptyNotice.setVisible(false);
        emptyNotice.setSelectable(false);
      }
      paint(g);
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    if (app.state.contacts.activeList.size() == 0 && app.state.contacts.recentList.size() == 0
        && app.state.contacts.cityList.size() == 0 && app.state.contacts.regionList.size() == 0) {
    }
  }

  public void updateMenu(StickerCarousel menu) {
    // A focused header offers a single "view" item only while the canvas has an ad banner.
    if (getFocusedChild() == header) {
      if (controller.canvas.hasAdBanner()) {
        menu.setItem(0, "view", (byte) 0);
        menu.setCount(1);
        menu.scrollTo(0);
      } else {
        menu.setCount(0);
      }
      return;
    }
    UserData user = null;
    if (getFocusedChild() == nearbyList) {
      user = (UserData) nearbyList.getValue();
    }
    if (getFocusedChild() == walkingList) {
      user = (UserData) walkingList.getValue();
    }
    if (getFocusedChild() == cityList) {
      user = (UserData) cityList.getValue();
    }
    if (getFocusedChild() == regionList) {
      user = (UserData) regionList.getValue();
    }
    if (user != null) {
      // Kind 1 entries get sticker, profile, message and a fourth friendship item; a non-friend
      // whose nickname differs from ownName gets befriend, while one's own entry stops at three
      // items.
      if (user.kind == 1) {
        menu.setItem(0, TextUtil.format("stick a sticker on %s", user.nickname),
            (byte) 8);
        menu.setItem(1, "profile of ".concat(user.nickname), (byte) 7);
        menu.setItem(2, TextUtil.format("send message to %s", user.nickname),
            (byte) 5);
        if (user.isFriend) {
          menu.setItem(3, "end friendship with ".concat(user.nickname).concat(" "),
              (byte) 23);
        } else if (user.nickname == null ? app.state.ownName != null
            : !user.nickname.equals(app.state.ownName)) {
          menu.setItem(3, TextUtil.format(" befriend with %s", user.nickname),
              (byte) 9);
        } else {
          menu.setCount(3);
          return;
        }
        menu.setCount(4);
      } else if (user.kind == 2) {
        menu.setItem(0, "stick sticker on...", (byte) 8);
        menu.setItem(2, "profile of ".concat(user.friendlyName), (byte) 7);
        menu.setItem(1, "show encounters", (byte) 35);
        if (app.state.canInvite) {
          menu.setItem(3, "invite to meetmate", (byte) 26);
          menu.setCount(4);
        } else {
          menu.setCount(3);
        }
      } else if (user.kind == 0) {
        // Kind 0 has profile at 0 and, when inviting is allowed, invite at 1.
        if (app.state.canInvite) {
          menu.setItem(1, "invite to meetmate", (byte) 26);
          menu.setCount(2);
        } else {
          menu.setCount(1);
          menu.scrollTo(0);
        }
        menu.setItem(0, "profile of ".concat(user.friendlyName), (byte) 7);
      }
    } else {
      menu.setCount(0);
    }
  }

  public void onFieldSelected(UiItem field) {
    // Selecting the header opens the canvas's link instead of running a menu action.
    if (getFocusedChild() == header) {
      controller.canvas.openLink();
      return;
    }
    UserData user = null;
    if (getFocusedChild() == nearbyList) {
      user = (UserData) nearbyList.getValue();
    }
    if (getFocusedChild() == walkingList) {
      user = (UserData) walkingList.getValue();
    }
    if (getFocusedChild() == cityList) {
      user = (UserData) cityList.getValue();
    }
    if (getFocusedChild() == regionList) {
      user = (UserData) regionList.getValue();
    }
    // A blank entry stands in when no list is focused, so the kind checks below have an object to
    // read.
    if (user == null) {
      user = new UserData();
    }
    {
      if (user.kind == 1) {
        // Cases follow the item positions set in updateMenu for the same kind.
        switch (controller.getMenuSelection()) {
          case 0: {
            new StickerLoader(user.nickname, 0).run(app);
            break;
          }
          case 1: {
            new ProfileLoader(user.nickname).start(app);
            break;
          }
          case 2: {
            controller.showComposer(user.nickname, this, null, 0);
            break;
          }
          case 3: {
            // Item 3 ends a friendship through dialog 3 or, for a non-friend, opens the composer
            // in mode 4.
            if (user.isFriend) {
              controller.showDialog(3, user.nickname);
            } else {
              controller.showComposer(user.nickname, this, null, 4);
            }
            break;
          }
        }
      } else if (user.kind == 2) {
        switch (controller.getMenuSelection()) {
          case 0: {
            // Kind 2 stickers pass 1 instead of 0 as the second argument; the other kind 2 actions
            // go by the entry's address rather than its nickname.
            new StickerLoader(user.nickname, 1).run(app);
            break;
          }
          case 1: {
            new FriendListRequest(user.address, 1).execute(app);
            break;
          }
          case 2: {
            new DeviceProfileLoader(user.address).start(app);
            break;
          }
          case 3: {
            app.openInvite(user);
            break;
          }
        }
      } else if (user.kind == 0) {
        switch (controller.getMenuSelection()) {
          case 0: {
            new DeviceProfileLoader(user.address).start(app);
            break;
          }
          case 1: {
            // invite
            app.openInvite(user);
            break;
          }
        }
      }
    }
  }
}
