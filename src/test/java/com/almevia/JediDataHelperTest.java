/*
 * Starts the local JediServer on 18600, the port in the manifest's JEDI_VERIFY_URL. It then drives
 * JediDataHelper through init, login, role events and a push ID, and checks the JSON events the
 * server recorded. Events arrive asynchronously, so the test waits for them before comparing.
 */
package com.almevia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jedi.server.JediServer;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JediDataHelperTest {
  @After
  public void tearDown() {
    JediServer.stop();
  }

  @Test
  public void eventsReachTheDataServer() throws Exception {
    JediServer.start(18600);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    JediDataHelper.init(activity, "app1", "secret");
    JediDataHelper.loginPlat("u1");
    JediDataHelper.setEvents(0, "s1", "r1", "hero", "1", null, null);
    JediDataHelper.setEvents(1, "s1", "r1", "hero", "1", "0", "x");
    JediDataHelper.setEvents(2, "s1", "r1", "hero", "2", null, null);
    // Event type 3 sends nothing. Together with init, login and pushId, the three typed calls
    // before it make six events.
    JediDataHelper.setEvents(3, "ignored", null, null, null, null, null);
    JediDataHelper.setPushId("token1");
    JediRealNameVerifyHelperTest.waitFor(() -> JediServer.dataEvents.size() >= 6);
    // The extra 200 ms lets any late, unexpected event arrive before the exact count is checked.
    Thread.sleep(200);
    assertEquals(6, JediServer.dataEvents.size());
    Map<String, String> got = new TreeMap<>();
    for (JSONObject e : JediServer.dataEvents) {
      assertEquals("app1", e.getString("appid"));
      // Events are keyed by name in a TreeMap, so arrival order does not matter. A duplicate name
      // would shrink the map, which the key-list check catches.
      got.put(e.getString("event"), e.getJSONObject("param").toString());
    }
    assertEquals("[createRole, enterGame, init, login, pushId, updateLevel]", got.keySet().toString());
    assertEquals("{\"user_id\":\"u1\"}", got.get("login"));
    assertEquals("{\"push_id\":\"token1\"}", got.get("pushId"));
    // The args array holds the four non-null strings from the type 2 call; its two trailing nulls
    // do not appear.
    assertEquals("[\"s1\",\"r1\",\"hero\",\"2\"]", new JSONObject(got.get("updateLevel")).getJSONArray("args").toString());
  }
}
