/*
 * Builds a physics world. The constructor sets pixel scaling, a tolerance and the frame interval
 * in static fields of another class, then starts a linked body list with a ground body. createBody
 * puts each new body at the head of that list, and updateBody applies an object's fixtures to its
 * transform. The world listens to its own contact manager.
 */
package physics;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import androidx.collection.ArraySet;

import geometry.Vec2;
import simulation.Body;
import simulation.BodyList;

import java.util.HashMap;

public final class World implements ContactManager.Listener {
    public final ArraySet<PhysicalObject> bodies = new ArraySet<>(1);
    public final ArraySet<PhysicalObject> pendingBodies = new ArraySet<>(1);
    public HashMap<PhysicalObject, BodyListener> bodyListeners;
    public HashMap<PhysicalObject, BodyState> bodyStates;
    public BodyList bodyList;
    public boolean stepping = false;
    public Body groundBody;
    public ContactManager contactManager = null;

    public World(Context context) {
        contactManager = new ContactManager();
        contactManager.listener = this;
        // Scales 55 by display density and adds 0.5. At density 2.0 this gives 110.5.
        com.google.gson.internal.a_2.pixelsPerUnit = 55.0f * context.getResources().getDisplayMetrics().density + 0.5f;
        // Depends on pixelsPerUnit being set on the line above; at 110.5 this is about 0.000905.
        com.google.gson.internal.a_2.epsilon = 0.1f / com.google.gson.internal.a_2.pixelsPerUnit;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // getDefaultDisplay can return null, and frameInterval then keeps its earlier value; at 60 Hz it
        // becomes about 0.0167.
        if (display != null) {
            com.google.gson.internal.a_2.frameInterval = 1.0F / display.getRefreshRate();
        }
        this.bodyList = new BodyList();
        // Must come after bodyList is created, because createBody links the body into it. The
        // ground sits at the origin with id 0, category 5, and height and mass 0.
        this.groundBody = this.createBody(new Vec2(0.0F, 0.0F), 0, 5, 0.0F, 0.0F, "Ground");
    }

    /**
     * Static, so it needs no world. A null fixture map and null entries are skipped, and the
     * HashMap's iteration order decides the order in which fixtures are applied.
     */
    public static void updateBody(PhysicalObject bdy) {
        HashMap<String, Fixture> fixtureList = bdy.fixtures;
        if (fixtureList != null) {
            for (Fixture fixture : fixtureList.values()) {
                if (fixture != null) {
                    fixture.applyTo(bdy.transform);
                }
            }
        }
    }

    /**
     * Nothing here checks for an existing body with the same id or tag, so duplicates are linked
     * in as separate bodies.
     */
    public final Body createBody(Vec2 position, int id, int physicCategory, float height, float mass, String tag) {
        BodyList bodyList = this.bodyList;
        Body body = new Body(position, id, physicCategory, height, mass);
        body.tag = tag;
        // The new body becomes the head of the linked body list.
        body.prev = null;
        Body subBody = bodyList.head;
        body.next = subBody;
        if (subBody != null) {
            subBody.prev = body;
        }
        bodyList.head = body;
        // count goes up by one for each body linked in here.
        ++bodyList.count;
        return body;
    }

}
