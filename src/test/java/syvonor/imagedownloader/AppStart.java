package syvonor.imagedownloader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.WebServicesStandIn;
import syvonor.imagedownloader.activity.MainActivity;

/**
 * The start (README): the host's part only. Starts the stand-in web services on this machine,
 * points the app at them, starts the launcher under Robolectric and prints what its screen shows.
 * No test: Surefire runs it only when it is named (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
  @Test
  public void start() throws Exception {
    WebServicesStandIn services = new WebServicesStandIn(new File("stubs/server/images"));
    services.start(Integer.getInteger("port", 0));
    services.pointAppHere();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("Web services stand-in: " + services.url("/"));
    print(activity.getWindow().getDecorView());
    Toolbar toolbar = activity.findViewById(R.id.tool_bar);
    for (int i = 0; i < toolbar.getMenu().size(); i++) {
      MenuItem item = toolbar.getMenu().getItem(i);
      System.out.println("[menu] " + item.getTitle());
    }
    services.stop();
  }

  private static void print(View view) {
    if (!view.isShown()) {
      return;
    }
    if (view instanceof EditText) {
      System.out.println("[" + view.getClass().getSimpleName() + "] hint: " + ((EditText) view).getHint());
    } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
