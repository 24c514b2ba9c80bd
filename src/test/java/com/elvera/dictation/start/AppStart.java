/*
 * Runs the app as a Robolectric test with native graphics and a paused looper, so the main looper
 * only moves when the code idles it: run starts the stub server, launches one screen and replays
 * the scripted steps, and after each one report prints visible texts and writes a PNG. Screens
 * live in a stack of ActivityControllers whose head is the top screen; launch pushes, and settle
 * pops finished screens, resumes the one beneath and launches any in-app screen the top started.
 * find, report and onTop limit themselves to windows of the top screen, its popups and dialogs.
 * settle calls answerPermissionRequest to grant what the top screen asked for.
 */
package com.elvera.dictation.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.elvera.dictation.testing.AudioMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;

import dictation.stubserver.StubServer;

/**
 * The start: the host's part of running the app. Starts stubs/server, points the app's server setting at
 * it, launches an activity (the manifest's launcher, or -Dstart.activity), carries out the steps of
 * -Dstart.steps (separated by ";"): tap:ID, tap:"TEXT", type:ID=TEXT, back, wait; after each step it prints
 * the texts on screen and saves a screenshot under target/start/. The system's permission requests are allowed. Run by start.sh; not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart
    {
        /**
         * Head is the top screen; push, peek and pop make the ArrayDeque a stack, and iterating it
         * goes from top to bottom.
         */
        private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        /**
         * Requests already answered: getLastRequestedPermission keeps returning the last request,
         * so without this set every settle would answer the same one again.
         */
        private final java.util.Set<ShadowActivity.PermissionsRequest> answered = new java.util.HashSet<>();
        /**
         * Screenshot folder, overridable through start.out.
         */
        private final File shots = new File(System.getProperty("start.out", "target/start"));

        @Test
        public void run() throws Exception
            {
                // Port 0 is passed to StubServer.start; its origin goes into the dictation.server
                // property before any screen is launched.
                StubServer server = StubServer.start(0);
                System.setProperty("dictation.server", server.origin());
                AudioMedia.install();
                shots.mkdirs();
                // Three ways to name the first screen: empty takes the first launcher activity the
                // package manager returns for this package, a name without a dot is a simple class
                // name looked up in the manifest, anything else is a full class name.
                String name = System.getProperty("start.activity", "");
                Intent intent = new Intent();
                if (name.isEmpty())
                    {
                        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
                        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                                .queryIntentActivities(main, 0);
                        name = found.get(0).activityInfo.name;
                    }
                else if (!name.contains("."))
                    {
                        name = findActivity(name);
                    }
                intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), name));
                launch(intent);
                // Step 0 is the launch itself, so its screenshot is step-00.png and scripted steps
                // count from 1; blank entries, such as one after a trailing ";", are skipped
                // without taking a number.
                report(0, "start " + name);
                String[] steps = System.getProperty("start.steps", "").split(";");
                int number = 1;
                for (String step : steps)
                    {
                        if (step.trim().isEmpty())
                            {
                                continue;
                            }
                        perform(step.trim());
                        report(number++, step.trim());
                    }
                server.stop();
            }

        private String findActivity(String simpleName) throws Exception
            {
                for (android.content.pm.ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                        .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(),
                                        android.content.pm.PackageManager.GET_ACTIVITIES).activities)
                    {
                        // Matching "." plus the simple name keeps MainActivity from matching a
                        // class such as OtherMainActivity; the first match in manifest order wins.
                        if (info.name.endsWith("." + simpleName))
                            {
                                return info.name;
                            }
                    }
                throw new IllegalArgumentException("no activity " + simpleName + " in the manifest");
            }

        private void launch(Intent intent) throws ClassNotFoundException
            {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                if (!stack.isEmpty())
                    {
                        // The current top is paused and stopped, as when a new screen covers it,
                        // and stays on the stack to be resumed later.
                        stack.peek().pause().stop();
                    }
                stack.push(Robolectric.buildActivity(type, intent).setup());
            }

        private Activity top()
            {
                if (stack.isEmpty())
                    {
                        // Once the last screen has finished, any further step or lookup fails
                        // here.
                        throw new IllegalStateException("the app has closed");
                    }
                return stack.peek().get();
            }

        private void perform(String step) throws Exception
            {
                if (step.equals("back"))
                    {
                        top().onBackPressed();
                    }
                else if (step.startsWith("tap:"))
                    {
                        View view = find(step.substring(4));
                        // A tapped text often sits inside a clickable row, so the tap climbs to
                        // the nearest clickable ancestor; if there is none, the outermost View
                        // reached is clicked.
                        while (!view.isClickable() && view.getParent() instanceof View)
                            {
                                view = (View) view.getParent();
                            }
                        view.performClick();
                    }
                else if (step.startsWith("type:"))
                    {
                        // Splits on the first "=" only, so the typed text may itself contain "=";
                        // the field is found like a tap target and must be an EditText.
                        String[] parts = step.substring(5).split("=", 2);
                        ((EditText) find(parts[0])).setText(parts[1]);
                    }
                else if (!step.equals("wait"))
                    {
                        throw new IllegalArgumentException("unknown step " + step);
                    }
                settle();
            }

        /** Lets two seconds pass on the main looper and the requests in flight finish, then follows started and finished screens. */
        private void settle() throws Exception
            {
                // Each round moves the looper clock 100 ms and sleeps 100 ms of real time, so
                // posted work and background threads such as requests both get about two seconds.
                for (int round = 0; round < 20; round++)
                    {
                        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                        Thread.sleep(100);
                    }
                shadowOf(Looper.getMainLooper()).idle();
                answerPermissionRequest();
                // The started Intent is read before finished screens are popped, because top()
                // changes once they are gone.
                Intent next = shadowOf(top()).getNextStartedActivity();
                // Several screens may finish in one step; each is destroyed and the one beneath
                // restarted and resumed, with half a second of looper time for its resume work.
                while (!stack.isEmpty() && top().isFinishing())
                    {
                        stack.pop().pause().stop().destroy();
                        if (!stack.isEmpty())
                            {
                                stack.peek().restart().start().resume();
                                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
                            }
                    }
                // Only intents for this app's package are launched and settled again, which can
                // chain through several screens; other intents, except the permission request
                // already answered above, are just printed.
                if (next != null && next.getComponent() != null
                        && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))
                    {
                        launch(next);
                        settle();
                    }
                else if (next != null && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()))
                    {
                        System.out.println("  (outside the app: " + next + ")");
                    }
            }

        /** The system's permission dialog, answered as a user who allows: the app is told they are granted. */
        private void answerPermissionRequest()
            {
                ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
                // No request, or one already in the set, leaves everything as it is.
                if (request == null || !answered.add(request))
                    {
                        return;
                    }
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                // A fresh int array is all zeros, which is PERMISSION_GRANTED for every requested
                // permission.
                int[] results = new int[request.requestedPermissions.length];
                top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                System.out.println("  (permissions allowed: " + String.join(", ", request.requestedPermissions) + ")");
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            }

        private View find(String target)
            {
                // A target in quotes is matched by text with the quotes removed; otherwise it is
                // an id name resolved through resources, and an unknown name resolves to 0, so the
                // search then falls back to a TextView whose text equals the name.
                boolean byText = target.startsWith("\"");
                String text = target.replace("\"", "");
                int id = byText ? 0 : top().getResources().getIdentifier(target, "id", top().getPackageName());
                List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
                // Windows are searched from the end of the list backwards, so a popup or dialog
                // above the screen is searched before the screen itself.
                for (int i = roots.size() - 1; i >= 0; i--)
                    {
                        View found = onTop(roots.get(i)) ? find(roots.get(i), id, text) : null;
                        if (found != null)
                            {
                                return found;
                            }
                    }
                throw new IllegalArgumentException("nothing on screen for " + target);
            }

        /** Searches the views one by one (a popup's window root doesn't find ids inside it). */
        private View find(View view, int id, String text)
            {
                // A hidden view and its whole subtree are skipped, so an id on a hidden view
                // cannot be tapped.
                if (!view.isShown())
                    {
                        return null;
                    }
                // With an id, any view with that id matches; without one, only a TextView whose
                // text equals the target matches. The search is depth-first and the first match
                // wins.
                if (id != 0 ? view.getId() == id
                        : view instanceof TextView && text.contentEquals(((TextView) view).getText()))
                    {
                        return view;
                    }
                if (view instanceof ViewGroup)
                    {
                        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                            {
                                View found = find(((ViewGroup) view).getChildAt(i), id, text);
                                if (found != null)
                                    {
                                        return found;
                                    }
                            }
                    }
                return null;
            }

        private void report(int number, String step) throws Exception
            {
                System.out.println("== " + number + " " + step + " -> " + (stack.isEmpty() ? "(closed)" : top().getClass().getSimpleName()));
                if (stack.isEmpty())
                    {
                        return;
                    }
                View decor = top().getWindow().getDecorView();
                // At least 1×1 pixels, since createBitmap rejects a zero size for a screen not yet
                // laid out.
                Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.WHITE);
                List<View> roots = new java.util.ArrayList<>();
                // Windows are drawn in the list's order, each moved to its screen position, so
                // later windows such as dialogs paint over the screen below.
                for (View root : WindowManagerGlobal.getInstance().getWindowViews())
                    {
                        if (root.isShown() && root.getWidth() > 0 && onTop(root))
                            {
                                roots.add(root);
                                int[] at = new int[2];
                                root.getLocationOnScreen(at);
                                canvas.save();
                                canvas.translate(at[0], at[1]);
                                root.draw(canvas);
                                canvas.restore();
                            }
                    }
                for (View root : roots)
                    {
                        printTexts(root);
                    }
                // Named by step number padded to two digits, step-00.png being the launch.
                File file = new File(shots, String.format("step-%02d.png", number));
                try (FileOutputStream out = new FileOutputStream(file))
                    {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                System.out.println("  screenshot " + file.getPath());
            }

        /** A window of the top screen: its own, or a popup or dialog of it (not one of a screen beneath). */
        private boolean onTop(View root)
            {
                // The decor view of any screen below the top is excluded outright.
                for (ActivityController<? extends Activity> below : stack)
                    {
                        if (below.get() != top() && below.get().getWindow().getDecorView() == root)
                            {
                                return false;
                            }
                    }
                // Other windows are judged by their owning activity; a window whose context leads
                // to no activity counts as on top.
                Activity owner = activityOf(root.getContext());
                return owner == null || owner == top();
            }

        private static Activity activityOf(android.content.Context context)
            {
                // Unwraps ContextWrapper layers, such as a theme wrapper around a dialog's
                // context, until reaching an Activity or a context that wraps nothing further.
                while (context instanceof android.content.ContextWrapper && !(context instanceof Activity))
                    {
                        context = ((android.content.ContextWrapper) context).getBaseContext();
                    }
                return context instanceof Activity ? (Activity) context : null;
            }

        private void printTexts(View view)
            {
                // A view that is hidden or wholly off screen is left out together with its
                // children.
                if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect()))
                    {
                        return;
                    }
                if (view instanceof TextView && ((TextView) view).getText().length() > 0)
                    {
                        // View.NO_ID is -1, so only views with a real id print its resource entry
                        // name; others print with empty brackets.
                        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
                        System.out.println("  [" + id + "] " + ((TextView) view).getText());
                    }
                if (view instanceof ViewGroup)
                    {
                        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                            {
                                printTexts(((ViewGroup) view).getChildAt(i));
                            }
                    }
            }
    }
