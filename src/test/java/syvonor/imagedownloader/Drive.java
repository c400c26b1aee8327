package syvonor.imagedownloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import standin.WebServicesStandIn;

/** What the tests do as a user would: start the services, follow screens, wait for answers. */
public final class Drive {
  private Drive() {}

  /** The stand-in web services, with the app pointed at them; the test's screens stop after it. */
  public static class Services extends ExternalResource {
    public final WebServicesStandIn server;

    public Services() {
      try {
        server = new WebServicesStandIn(new File("stubs/server/images"));
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
    }

    @Override
    protected void before() throws IOException {
      server.start(0);
      server.pointAppHere();
    }

    @Override
    protected void after() {
      stopAll();
      server.stop();
    }
  }

  /** Runs the main looper until the condition holds; the services answer on real threads. */
  public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    assertTrue("timed out waiting for " + what, condition.getAsBoolean());
  }

  /**
   * Starts the activity that the given one asked for, as Android would: with a copy of the
   * intent's extras, which Android hands over through a Parcel.
   */
  public static <T extends Activity> T next(Activity from, Class<T> type) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertTrue("no " + type.getSimpleName() + " started: " + intent,
        intent != null && intent.getComponent().getClassName().equals(type.getName()));
    Parcel parcel = Parcel.obtain();
    intent.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    Intent delivered = Intent.CREATOR.createFromParcel(parcel);
    parcel.recycle();
    return start(type, delivered);
  }

  private static final List<ActivityController<?>> started = new ArrayList<>();

  /** Starts the activity; stopAll stops it, so that it is no longer registered on the EventBus. */
  public static <T extends Activity> T start(Class<T> type, Intent intent) {
    ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
    started.add(controller);
    return controller.get();
  }

  public static void stopAll() {
    for (ActivityController<?> controller : started) {
      controller.pause().stop().destroy();
    }
    started.clear();
  }

  /** Records each insert that the adapter announces past its own end, as "start+count". */
  public static List<String> insertsBeyondTheEnd(RecyclerView.Adapter<?> adapter) {
    List<String> beyond = new ArrayList<>();
    adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onItemRangeInserted(int start, int count) {
        if (start + count > adapter.getItemCount()) {
          beyond.add(start + "+" + count);
        }
      }
    });
    return beyond;
  }

  /** The view of the list row at the position, scrolled into sight. */
  public static View row(RecyclerView list, int position) {
    list.scrollToPosition(position);
    shadowOf(Looper.getMainLooper()).idle();
    RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
    assertTrue("no row " + position, holder != null);
    return holder.itemView;
  }
}
