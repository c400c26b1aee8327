/*
 * Base of the app's screens. It binds the @BindView fields as soon as the layout is set, holds the
 * CompositeDisposable whose requests end with the screen, registers the screen with the default
 * EventBus while it is visible (only screens with @Subscribe methods, which EventBus requires),
 * and closes the screen when the toolbar's up arrow is tapped.
 */
package syvonor.imagedownloader.activity;

import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class NavigationActivity extends AppCompatActivity {

    protected final CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (hasSubscribers()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        compositeDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean hasSubscribers() {
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }
}
