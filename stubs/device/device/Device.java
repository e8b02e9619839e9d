/*
 * Device stand-in: plays the host's part for the app under Robolectric, as a phone's system would.
 * It starts the launcher activity, opens every activity that an activity starts (on top, with its
 * extras; a new task clears the old one), hands a finished activity's result to the one that asked
 * for it and resumes that one, grants the permissions the app asks for, sets the active network,
 * gives every media source a short duration so that playback completes, and lets a user read the
 * screen and act on it: tap, type, pick list rows and pages, open menu items, go back or up, wait
 * and take screenshots. DeviceMain reads these commands from standard input; the tests call them
 * directly.
 */
package device;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

public class Device {

    private static final String PACKAGE = "lv.zenvafen.sbrulv";
    private static final String LAUNCHER = PACKAGE + ".activities.FirstLaunchActivity";

    /** One activity of the task, with the request code it was started for and who asked. */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        final Entry requester;
        boolean stopped;

        Entry(ActivityController<? extends Activity> controller, int requestCode, Entry requester) {
            this.controller = controller;
            this.requestCode = requestCode;
            this.requester = requester;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private final StringBuilder notes = new StringBuilder();
    private final Application app = RuntimeEnvironment.getApplication();
    private Map<Drawable.ConstantState, String> drawableNames;
    private Object handledPermissionRequest;
    private int shownToasts;

    public Device() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            Object source = ReflectionHelpers.getField(dataSource, "dataSource");
            File file = new File(String.valueOf(source));
            notes.append("sound: ").append(file.isFile() ? file.getName() + " (" + file.length() + " bytes)" : source).append('\n');
            // Every source gets a duration of 400 ms with no preparation delay, whatever the file
            // holds, so playback always completes quickly, unlike a real player, which runs for
            // the media's own length.
            return new ShadowMediaPlayer.MediaInfo(400, 0);
        });
        net("wifi");
    }

    // ---- the task ----

    /** The launcher activity afresh, as the app's icon does; what ran before is closed. */
    public Activity launch() {
        close();
        try {
            open(new Intent(app, Class.forName(LAUNCHER)), -1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        settle();
        return top();
    }

    /** Closes every activity, as when the app's task is removed. */
    public void close() {
        while (!stack.isEmpty()) {
            Entry entry = stack.remove(stack.size() - 1);
            if (!entry.stopped) entry.controller.pause().stop();
            entry.controller.destroy();
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    private void open(Intent intent, int requestCode) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) close();
        Entry requester = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        boolean pauseRequester = requester != null && !requester.stopped && !requester.activity().isFinishing();
        if (pauseRequester) requester.controller.pause();
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(new Entry(controller, requestCode, requester));
        controller.setup();
        if (pauseRequester) {
            requester.controller.stop();
            requester.stopped = true;
        }
    }

    private void close(int index) {
        Entry entry = stack.remove(index);
        ShadowActivity shadow = shadowOf(entry.activity());
        int resultCode = shadow.getResultCode();
        Intent resultData = shadow.getResultIntent();
        if (!entry.stopped) entry.controller.pause().stop();
        entry.controller.destroy();
        if (index != stack.size() || stack.isEmpty()) return;
        Entry below = stack.get(stack.size() - 1);
        if (below.stopped) below.controller.restart();
        below.stopped = false;
        if (entry.requestCode >= 0 && entry.requester == below) {
            shadowOf(below.activity()).callOnActivityResult(entry.requestCode, resultCode, resultData);
        }
        below.controller.resume();
    }

    /**
     * Runs posted work, a frame at a time (so views are laid out), and plays the system's part
     * until nothing more changes.
     */
    public void settle() {
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            boolean changed = false;
            Activity top = top();
            ShadowActivity.IntentForResult started = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
            if (started != null) {
                // The permission dialog is the system's: grantPermissions answers it.
                if (started.intent.getComponent() != null) {
                    open(started.intent, started.requestCode);
                } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                    // An intent with no component is never resolved to an app here, unlike on a
                    // phone; it is only noted.
                    notes.append("nothing here opens ").append(started.intent).append('\n');
                }
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0 && !changed; i--) {
                if (stack.get(i).activity().isFinishing()) {
                    close(i);
                    changed = true;
                }
            }
            if (!changed) changed = grantPermissions();
            if (!changed && top() != null) changed = scroll(shownRoot()) || shownRoot().isLayoutRequested();
            if (!changed) return;
        }
    }

    /**
     * Moves pagers' scrolls on as a drawn frame does (Robolectric draws none), so a pager that the
     * app turns reaches its page; true while one still moves.
     */
    private static boolean scroll(View view) {
        boolean moved = false;
        if (view instanceof ViewPager) {
            int x = view.getScrollX();
            view.computeScroll();
            moved = x != view.getScrollX();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) moved |= scroll(group.getChildAt(i));
        }
        return moved;
    }

    /** The user allows what the app asks for. */
    private boolean grantPermissions() {
        Activity top = top();
        if (top == null) return false;
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request == null || request == handledPermissionRequest) return false;
        handledPermissionRequest = request;
        // Every requested permission is granted without asking, unlike on a phone, where the user
        // may deny it.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        notes.append("permission granted: ").append(String.join(", ", request.requestedPermissions)).append('\n');
        return true;
    }

    // ---- commands ----

    /** Runs one command line and returns the screen after it (or what went wrong). */
    public String command(String line) {
        String[] words = line.trim().split("\\s+", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        try {
            switch (words[0]) {
                case "screen": break;
                case "tap": tap(rest); break;
                case "up": up(); break;
                case "menu": menu(rest); break;
                case "type": {
                    String[] parts = rest.split("\\s+", 2);
                    type(parts[0], parts.length > 1 ? parts[1] : "");
                    break;
                }
                case "item": {
                    String[] parts = rest.split("\\s+");
                    item(parts[0], Integer.parseInt(parts[1]));
                    break;
                }
                case "page": {
                    String[] parts = rest.split("\\s+");
                    page(parts[0], Integer.parseInt(parts[1]));
                    break;
                }
                case "back": back(); break;
                case "launch": launch(); break;
                case "net": net(rest); break;
                case "wait": waitFor(rest.isEmpty() ? 1 : Double.parseDouble(rest)); break;
                case "shot": shot(new File(rest)); return "saved " + rest + "\n";
                default: return "unknown command: " + words[0];
            }
        } catch (RuntimeException e) {
            settle();
            return "error: " + e.toString().split("\n")[0] + "\n" + screen();
        }
        return screen();
    }

    public void tap(String target) {
        Dialog dialog = shownDialog();
        View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
        WebView webView = findWebLink(root, target);
        View view = find(root, target, webView == null);
        if (view != null) {
            click(view);
        } else if (webView != null) {
            ShadowWebView shadow = shadowOf(webView);
            shadow.getWebViewClient().shouldOverrideUrlLoading(webView, link(shadow, target));
        } else {
            throw new IllegalArgumentException("nothing shown is " + target + "\n" + screen());
        }
        settle();
    }

    public void up() {
        shadowOf(top()).clickMenuItem(android.R.id.home);
        settle();
    }

    public void menu(String idName) {
        shadowOf(top()).clickMenuItem(id(idName));
        settle();
    }

    /** Types the text into a shown field at its cursor, one letter at a time, as a keyboard does. */
    public void type(String idName, String text) {
        EditText editText = (EditText) find(shownRoot(), idName);
        if (editText == null) throw new IllegalArgumentException("no field shown is " + idName + "\n" + screen());
        editText.requestFocus();
        for (char c : text.toCharArray()) {
            int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
            int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
            editText.getText().replace(start, end, String.valueOf(c));
            shadowOf(Looper.getMainLooper()).idle();
        }
        settle();
    }

    public void item(String listIdName, int position) {
        AdapterView<?> list = (AdapterView<?>) shownRoot().findViewById(id(listIdName));
        list.setSelection(position);
        settle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    public void page(String pagerIdName, int page) {
        ((ViewPager) shownRoot().findViewById(id(pagerIdName))).setCurrentItem(page);
        settle();
    }

    public void back() {
        Dialog dialog = shownDialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
        settle();
    }

    /** The device's active network: "wifi" or "mobile". */
    public void net(String type) {
        int networkType = type.equals("mobile") ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI;
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The chosen network always reports as connected; a phone can also be offline.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                networkType, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Lets network answers and posted work arrive: real time passes, and the app's clock with it. */
    public void waitFor(double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            settle();
        }
    }

    /** A screenshot of the top activity, with its dialog drawn over it (native graphics only). */
    public void shot(File file) {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = shownDialog();
        if (dialog != null) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- reading the screen ----

    /** The top activity, its toolbar title, what it shows, its menu, an open dialog, the last toast. */
    public String screen() {
        StringBuilder out = new StringBuilder(notes);
        notes.setLength(0);
        Activity top = top();
        if (top == null) return out.append("(no activity: the app is closed)\n").toString();
        Toolbar toolbar = findToolbar(top.getWindow().getDecorView());
        out.append("== ").append(top.getClass().getSimpleName());
        if (toolbar != null && toolbar.getTitle() != null && toolbar.getTitle().length() > 0) {
            out.append(" \"").append(toolbar.getTitle()).append('"');
        }
        out.append('\n');
        describe(top.getWindow().getDecorView(), out, "  ");
        if (toolbar != null && toolbar.getMenu().size() > 0) {
            Menu menu = toolbar.getMenu();
            out.append("  menu:");
            for (int i = 0; i < menu.size(); i++) {
                out.append(' ').append(name(menu.getItem(i).getItemId())).append(" \"").append(menu.getItem(i).getTitle()).append('"');
            }
            out.append('\n');
        }
        Dialog dialog = shownDialog();
        if (dialog != null) {
            out.append("  -- dialog --\n");
            describe(dialog.getWindow().getDecorView(), out, "  ");
        }
        if (ShadowToast.shownToastCount() > shownToasts) {
            shownToasts = ShadowToast.shownToastCount();
            out.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    /** Shown and not scrolled, slid or clipped out of the window. */
    private static boolean onScreen(View view) {
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    private void describe(View view, StringBuilder out, String indent) {
        if (!(view instanceof WebView ? view.isShown() : onScreen(view))) return;
        if (view instanceof AdapterView) {
            describeList((AdapterView<?>) view, out, indent);
            return;
        }
        if (view instanceof WebView) {
            ShadowWebView.LoadData data = shadowOf((WebView) view).getLastLoadData();
            if (data != null) {
                out.append(indent).append(name(view.getId())).append(" (page): ").append(Jsoup.parse(data.data).text()).append('\n');
                for (Element a : Jsoup.parse(data.data).select("a[href]")) {
                    out.append(indent).append("  link \"").append(a.text()).append("\" -> ").append(a.attr("href")).append('\n');
                }
            }
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String kind = view instanceof EditText ? " (field)" : view.hasOnClickListeners() || view instanceof android.widget.Button ? " (button)" : "";
            if (textView.getText().length() > 0 || view.getId() != View.NO_ID) {
                out.append(indent).append(name(view.getId())).append(kind).append(": ").append(textView.getText());
                if (view instanceof EditText && textView.getText().length() == 0 && textView.getHint() != null) {
                    out.append("(hint: ").append(textView.getHint()).append(')');
                }
                out.append('\n');
            }
        } else if (view instanceof ImageView && view.getId() != View.NO_ID) {
            String drawable = drawableName(((ImageView) view).getDrawable());
            if (drawable != null) out.append(indent).append(name(view.getId())).append(" (image): ").append(drawable).append('\n');
        }
        if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            out.append(indent).append(name(view.getId())).append(" (pages): page ").append(pager.getCurrentItem())
                    .append(" of ").append(pager.getAdapter() == null ? 0 : pager.getAdapter().getCount()).append('\n');
            for (int i = 0; i < pager.getChildCount(); i++) describe(pager.getChildAt(i), out, indent + "  ");
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), out, indent);
        }
    }

    /** Every row of a list: the shown ones as they are, the others as scrolling would show them. */
    private void describeList(AdapterView<?> list, StringBuilder out, String indent) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        out.append(indent).append(name(list.getId())).append(" (list, ").append(count).append(" rows)\n");
        for (int i = 0; i < count; i++) {
            View shown = list.isLayoutRequested() ? null : list.getChildAt(i - list.getFirstVisiblePosition());
            View row = shown != null ? shown : adapter.getView(i, null, (ViewGroup) list);
            StringBuilder texts = new StringBuilder();
            describeRow(row, texts);
            out.append(indent).append("  [").append(i).append("]").append(texts).append('\n');
        }
    }

    private void describeRow(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(' ').append(((TextView) view).getText()).append(" |");
        } else if (view instanceof ImageView && view.getId() != View.NO_ID) {
            String drawable = drawableName(((ImageView) view).getDrawable());
            if (drawable != null) out.append(" (").append(drawable).append(") |");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describeRow(group.getChildAt(i), out);
        }
    }

    /** The resource name of a drawable that came from the app's resources, or null. */
    private String drawableName(Drawable drawable) {
        if (drawable == null || drawable.getConstantState() == null) return null;
        if (drawableNames == null) {
            drawableNames = new HashMap<>();
            for (String type : new String[]{"drawable", "mipmap"}) {
                Field[] fields;
                try {
                    fields = Class.forName(PACKAGE + ".R$" + type).getFields();
                } catch (ClassNotFoundException e) {
                    continue;
                }
                for (Field field : fields) {
                    try {
                        Drawable resource = app.getDrawable(field.getInt(null));
                        if (resource.getConstantState() != null) {
                            drawableNames.put(resource.getConstantState(), field.getName());
                        }
                    } catch (ReflectiveOperationException | RuntimeException ignored) {
                        // a resource that does not load as a drawable has no name here
                    }
                }
            }
        }
        return drawableNames.get(drawable.getConstantState());
    }

    // ---- finding views ----

    private View shownRoot() {
        Dialog dialog = shownDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** The top activity's open dialog, if any. */
    public Dialog shownDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && activityOf(dialog.getContext()) == top()) return dialog;
        }
        return null;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private View find(View root, String target) {
        return find(root, target, true);
    }

    /**
     * A shown view by its id name, else by its text (exact, then, if allowed, contained);
     * "name@n" picks the n-th of several (counted from 0 in screen order), as in a list's rows.
     */
    private View find(View root, String target, boolean containedText) {
        int index = 0;
        int at = target.lastIndexOf('@');
        if (at > 0 && target.substring(at + 1).matches("\\d+")) {
            index = Integer.parseInt(target.substring(at + 1));
            target = target.substring(0, at);
        }
        final String text = target;
        int id = app.getResources().getIdentifier(text, "id", PACKAGE);
        final int viewId = id != 0 ? id : app.getResources().getIdentifier(text, "id", "android");
        List<Predicate<View>> tries = Arrays.asList(
                view -> viewId != 0 && view.getId() == viewId,
                view -> view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text),
                view -> containedText && view instanceof TextView && ((TextView) view).getText().toString().contains(text));
        for (Predicate<View> matches : tries) {
            List<View> found = new ArrayList<>();
            collect(root, matches, found);
            if (found.size() > index) return found.get(index);
        }
        return null;
    }

    private static void collect(View view, Predicate<View> matches, List<View> found) {
        if (!onScreen(view)) return;
        if (matches.test(view)) found.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), matches, found);
        }
    }

    private WebView findWebLink(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof WebView) {
            return link(shadowOf((WebView) view), text) != null ? (WebView) view : null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebLink(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String link(ShadowWebView webView, String text) {
        if (webView.getLastLoadData() == null) return null;
        for (Element a : Jsoup.parse(webView.getLastLoadData().data).select("a[href]")) {
            if (a.text().trim().equals(text)) return a.attr("href");
        }
        return null;
    }

    /** Clicks the view, or the first ancestor that listens, or picks the list row it lies in. */
    private static void click(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    private static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) return (Toolbar) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Toolbar found = findToolbar(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private int id(String name) {
        int id = app.getResources().getIdentifier(name, "id", PACKAGE);
        if (id == 0) throw new IllegalArgumentException("no id " + name);
        return id;
    }

    private String name(int id) {
        if (id == View.NO_ID || id == 0) return "-";
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "#" + Integer.toHexString(id);
        }
    }
}
