/*
 * Loads the recent visitors of one user's profile: start sends a getProfileVisitors request
 * through the session, which hands the runner to handleResponse. On success each visitor's fields
 * are copied into a per-name map under the keys the list reads, and a RecentVisitorsScreen is
 * opened over them.
 */
package unnamed;

import com.game.AppController;
import java.util.Enumeration;
import java.util.Hashtable;

public final class VisitorsLoader implements ResponseHandler {
  private AppController session;
  private String actor;

  public VisitorsLoader(String actor) {this.actor = actor;}

  public void start(AppController controller) {
    // handleResponse uses this session, so start must run first.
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
      ParamMap visitors = runner.result.fields.getMap("v");
      // An absent or empty visitor map shows a notice and returns early, hiding the busy indicator
      // itself.
      if (visitors == null || visitors.size() == 0) {
        session.navigator.canvas.hideBusy();
        session.navigator.showMessage("there's nothing here yet.");
        return;
      }
      // copy the fields shown in the list for every visitor
      ParamMap visitorStates = new ParamMap();
      Enumeration names = visitors.keys();
      while (names.hasMoreElements()) {
        String name = (String) names.nextElement();
        ParamMap visitor = visitors.getMap(name);
        Hashtable state = new ParamMap();
        state.put("h", visitor.getString("tagline"));
        state.put("i", visitor.getString("online"));
        state.put("s", visitor.getString("stickometer"));
        state.put("lastVisit", visitor.getString("lastVisit"));
        state.put("isFriend", visitor.getString("isFriend"));
        visitorStates.put(name, state);
      }
      RecentVisitorsScreen screen = new RecentVisitorsScreen();
      screen.friendStates = visitorStates;
      screen.visitors = new FriendList(visitorStates);
      screen.addChild(screen.visitors, screen);
      screen.resetFocus();
      session.navigator.navigate(screen);
    } else {
      session.navigator.showMessage(runner.errorMessage);
    }
    // Both the success and the error path end here, hiding the busy indicator.
    session.navigator.canvas.hideBusy();
  }
}
