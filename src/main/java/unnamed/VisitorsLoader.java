package unnamed;

import com.game.AppController;
import java.util.Enumeration;
import java.util.Hashtable;

public final class VisitorsLoader implements ResponseHandler {
  private AppController session;
  private String actor;

  public VisitorsLoader(String actor) {this.actor = actor;}

  public void start(AppController controller) {
    session = controller;
    session.navigator.showBusy("loading recent visitors");
    ParamMap request = new ParamMap();
    request.put("op", "getProfileVisitors");
    request.put("n", "25");
    request.put("u", actor);
    session.runBlockingTaskDefault(request, 6, this);
  }

  public void handleResponse(RequestRunner runner) {
    if (runner.done) {
      ParamMap friendData = runner.result.fields.getMap("v");
      if (friendData == null || friendData.size() == 0) {
        session.navigator.canvas.hideBusy();
        session.navigator.showMessage("there's nothing here yet.");
        return;
      }
      // copy the fields shown in the list for every visitor
      ParamMap visitorStates = new ParamMap();
      Enumeration names = friendData.keys();
      while (names.hasMoreElements()) {
        String name = (String) names.nextElement();
        ParamMap visitor = friendData.getMap(name);
        Hashtable state = new ParamMap();
        state.put("h", visitor.getString("tagline"));
        state.put("i", visitor.getString("online"));
        state.put("s", visitor.getString("stickometer"));
        state.put("lastVisit", visitor.getString("lastVisit"));
        state.put("isFriend", visitor.getString("isFriend"));
        visitorStates.put(name, state);
      }
      RecentVisitorsScreen friendsScreen = new RecentVisitorsScreen();
      friendsScreen.friendStates = visitorStates;
      friendsScreen.visitors = new FriendList(visitorStates);
      friendsScreen.addChild(friendsScreen.visitors, friendsScreen);
      friendsScreen.resetFocus();
      session.navigator.navigate(friendsScreen);
    } else {
      session.navigator.showMessage(runner.errorMessage);
    }
    session.navigator.canvas.hideBusy();
  }
}
