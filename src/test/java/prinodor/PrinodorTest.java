/*
 * Robolectric tests for the route types in prinodor and app.router. A RemoteTransfer.Stub is
 * driven through its Proxy to show that execute and executeWithCallback carry a RouteRequest and a
 * PrinodorResponse across a Binder, including a null request. Dispatcher.finish is given a call
 * that was never queued, and the test expects the call to run on a thread named "Prinodor Route"
 * with both of the dispatcher's lists empty afterwards. Further tests check a RouteProcessor's
 * built answer, the order and the final error of an InterceptorChain, and how PrinodorContext's
 * tracker follows activities as they are created and destroyed.
 */
package prinodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import app.router.CallQueue;
import app.router.InterceptorChain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Issue 15: the route binder stubs, dispatcher, processor, interceptor chain and activity tracker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PrinodorTest {

    @Test
    public void stubAndProxyCarryExecuteAndOnResponse() throws Exception {
        // The server joins the component and action with '#' and echoes the params. It answers
        // null for a null request, so the proxy's handling of null in both directions is
        // exercised.
        RemoteTransfer.Stub server = new RemoteTransfer.Stub() {
            @Override
            public PrinodorResponse execute(RouteRequest request) {
                return request == null ? null : new PrinodorResponse(0, request.componentName + "#" + request.actionName, request.params);
            }

            @Override
            public void executeWithCallback(RouteRequest request, TransferCallback callback) throws android.os.RemoteException {
                // answers across the binder, as the other process would
                new TransferCallback.Stub.Proxy(callback.asBinder()).onResponse(execute(request));
            }
        };
        // The Proxy takes the stub itself as its binder, so each call is parcelled and unparcelled
        // in process, as it would be between processes.
        RemoteTransfer client = new RemoteTransfer.Stub.Proxy(server);
        Bundle params = new Bundle();
        params.putString("k", "v");

        PrinodorResponse result = client.execute(new RouteRequest("game", "open", params));
        // The message "game#open" is componentName "game", then '#', then actionName "open".
        assertEquals("game#open", result.message);
        assertEquals("v", result.data.getString("k"));
        // A null request must come through the parcel as null, and the stub's null answer must
        // come back as null.
        assertNull(client.execute(null));

        List<PrinodorResponse> answers = new ArrayList<>();
        // Both binders are local, so onResponse has already run when executeWithCallback returns.
        // That is why answers.get(0) can be read straight away.
        client.executeWithCallback(new RouteRequest("game", "close", null), new TransferCallback.Stub() {
            @Override
            public void onResponse(PrinodorResponse response) {
                answers.add(response);
            }
        });
        assertEquals("game#close", answers.get(0).message);
    }

    @Test
    public void dispatcherRunsReadyCallsOnRouteThreads() throws Exception {
        Dispatcher dispatcher = new Dispatcher();
        CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the lambda store the thread name, because Java lambdas can only
        // capture effectively final locals.
        String[] thread = new String[1];
        CallQueue.AsyncCall call = new CallQueue.AsyncCall(() -> {
            thread[0] = Thread.currentThread().getName();
            done.countDown();
        }, dispatcher);

        dispatcher.finish(call, false);

        // Waits up to 5 seconds for the call body to run on the dispatcher's thread.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("Prinodor Route", thread[0]);
        // The body counts down before the dispatcher removes the call, so this polls up to 50
        // times 20 ms, about one second, for runningCalls to empty.
        for (int i = 0; i < 50 && !dispatcher.runningCalls.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertTrue(dispatcher.runningCalls.isEmpty());
        assertTrue(dispatcher.readyCalls.isEmpty());
    }

    @Test
    public void processorAnswersBuildAndChainReportsErrorAtTheEnd() {
        List<PrinodorResponse> answers = new ArrayList<>();
        RouteProcessor processor = new RouteProcessor() {
            @Override
            public String getName() {
                return "p";
            }

            @Override
            public PrinodorResponse build() {
                return new PrinodorResponse(0, "built", null);
            }
        };
        // build() returns the "built" response, which process hands to the callback as answers'
        // first element.
        processor.process(new RouteRequest("c", "a", null), answers::add);
        assertEquals("built", answers.get(0).message);

        List<String> order = new ArrayList<>();
        RouteInterceptor first = chain -> {
            order.add("first");
            chain.proceed();
        };
        RouteInterceptor second = chain -> {
            order.add("second");
            chain.proceed();
        };
        // The chain starts at index 0, and each interceptor records its name and then calls
        // proceed. When the second one proceeds past the end of the list, the chain answers with
        // an error.
        new InterceptorChain(Arrays.asList(first, second), 0, new RouteRequest("comp", "act", null), answers::add, false).proceed();

        assertEquals(Arrays.asList("first", "second"), order);
        // Index 1 is read because index 0 still holds the processor's answer from above.
        assertEquals(PrinodorResponse.CODE_ERROR, answers.get(1).code);
        assertEquals("comp#act cannot be proceeded", answers.get(1).message);
    }

    @Test
    public void trackerFollowsCreatedActivitiesOnceRegistered() {
        // Activities created after init are expected in dispatchHelper.activities as
        // WeakReferences, with the newest last.
        PrinodorContext.init(RuntimeEnvironment.getApplication());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        List<?> tracked = PrinodorContext.getInstance().dispatchHelper.activities;

        assertEquals(controller.get(), ((java.lang.ref.WeakReference<?>) tracked.get(tracked.size() - 1)).get());
        int size = tracked.size();
        controller.destroy();
        // Destroying the activity removes exactly one entry from the list.
        assertEquals(size - 1, tracked.size());

        // of two open instances of one class, destroying the older one leaves the newer on top
        ActivityController<Activity> older = Robolectric.buildActivity(Activity.class).create();
        ActivityController<Activity> newer = Robolectric.buildActivity(Activity.class).create();
        older.destroy();
        // Only the destroyed instance leaves the list, not every activity of its class, so the
        // newer one is still last.
        assertEquals(newer.get(), ((java.lang.ref.WeakReference<?>) tracked.get(tracked.size() - 1)).get());
    }
}
