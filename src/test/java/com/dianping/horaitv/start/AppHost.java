package com.dianping.horaitv.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.edmobile.ble.BluetoothPosBridge;
import com.dianping.horaitv.voice.CallVoiceTest;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * The start: runs the app in Robolectric as its host. The application from the manifest is
 * created, then the launcher activity; activities that the app starts are opened in turn. The
 * main looper keeps running for {@code horai.host.seconds} seconds, the texts on the screen are
 * printed when they change and the screen is saved as a PNG every {@code horai.host.shot.seconds}
 * seconds into {@code horai.host.shots} (README: "Start the app"). Not part of the test run.
 *
 * <p>The remote control: lines appended to the file {@code horai.host.commands} are carried out
 * in turn: {@code key DPAD_DOWN} (any KEYCODE_ name), {@code click <view id name>},
 * {@code open <activity class>}, {@code service <service class>} (a declared service is started, as
 * from a device's shell), {@code restart} (the launcher again), {@code pref <file> <key>
 * <value>} (a stored string value), {@code broadcast <action>}, {@code usb <dir>} (a USB drive
 * with that folder's files is plugged in), {@code media <dir>} (that folder's files are copied into
 * shared storage), {@code shot}. As a device's display does, the host gives each video view its
 * surface; as on a TV, shared storage is mounted, a permission request is answered as a user who
 * allows it, and each toast is printed ({@code [toast] …}).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi", shadows = CallVoiceTest.SpeedMediaPlayer.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

  public static void main(String[] args) {
    System.exit(JUnitCore.runClasses(AppHost.class).wasSuccessful() ? 0 : 1);
  }

  @Test
  public void run() throws Exception {
    long seconds = Long.getLong("horai.host.seconds", 30);
    long shotEvery = Long.getLong("horai.host.shot.seconds", 5) * 1000;
    File shots = new File(System.getProperty("horai.host.shots", "target/host"));
    shots.mkdirs();
    // The host's media decoder: every clip the app opens lasts 600 ms.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

    String commandFile = System.getProperty("horai.host.commands");
    int commandsDone = 0;
    Context context = RuntimeEnvironment.getApplication();
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    ActivityController<? extends Activity> current = open(launch);
    // the activities below the shown one, as the task's back stack holds them
    java.util.Deque<ActivityController<? extends Activity>> stack = new java.util.ArrayDeque<>();
    // what the code calls back while a call's voice plays
    com.dianping.horaitv.utils.callplayer.HoraiCallManager.getInstance().addCallBack(
        new com.dianping.horaitv.utils.callplayer.VoicePlayCallback() {
          @Override public void onPlayStart(String path) { System.out.println("[voice] start " + path); }
          @Override public void onPlayEnd(String path) { System.out.println("[voice] end " + path); }
          @Override public void onPlayError(
              com.dianping.horaitv.utils.callplayer.PlayErrorInfo info, String path) {
            System.out.println("[voice] error " + path);
          }
        });
    System.out.println("[host] started " + current.get().getClass().getName());
    Integer bluetoothPort = Integer.getInteger("horai.host.bluetooth.port");
    if (bluetoothPort != null) {
      // A POS stand-in given --bluetooth connects here and becomes a Bluetooth POS of the TV.
      BluetoothPosBridge.serve(bluetoothPort);
      System.out.println("[host] Bluetooth POS bridge on 127.0.0.1:" + bluetoothPort);
    }

    long end = System.currentTimeMillis() + seconds * 1000;
    long nextShot = 0;
    int shot = 0;
    String lastTexts = null;
    ShadowActivity.PermissionsRequest answered = null;
    int toasts = 0;
    while (System.currentTimeMillis() < end) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      ShadowActivity.PermissionsRequest asked = shadowOf(current.get()).getLastRequestedPermission();
      if (asked != null && asked != answered) {
        // the user taps Allow
        answered = asked;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        System.out.println("[host] allowed " + String.join(", ", asked.requestedPermissions));
        current.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        shadowOf(Looper.getMainLooper()).idle();
      }
      List<Toast> shownToasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
      for (; toasts < shownToasts.size(); toasts++) {
        Toast toast = shownToasts.get(toasts);
        String text = ReflectionHelpers.getField(Shadow.extract(toast), "text");
        System.out.println("[toast] " + (text != null ? text
            : toast.getView() == null ? "" : String.join(" | ", texts(toast.getView(), new ArrayList<>()))));
      }
      Intent next = shadowOf(current.get()).getNextStartedActivity();
      if (next == null && commandFile != null && new File(commandFile).exists()) {
        List<String> lines = Files.readAllLines(new File(commandFile).toPath(), StandardCharsets.UTF_8);
        if (commandsDone < lines.size()) {
          String[] c = lines.get(commandsDone++).trim().split(" ", 4);
          System.out.println("[host] command " + String.join(" ", c));
          next = command(c, current.get(), launch);
          if ("shot".equals(c[0])) {
            nextShot = 0;
          }
          if ("restart".equals(c[0])) {
            while (!stack.isEmpty()) {
              stack.pop().destroy();
            }
          }
        }
      }
      if (next != null && next.getComponent() != null) {
        if (current.get().isFinishing()) {
          if (current.get().getWindow().getDecorView().getParent() != null) {
            current.pause().stop();
          }
          current.destroy();
        } else {
          current.pause().stop();
          stack.push(current);
        }
        current = open(next);
        System.out.println("[host] opened " + current.get().getClass().getName());
        lastTexts = null;
      } else if (current.get().isFinishing() && !stack.isEmpty()) {
        // back to the activity below, with the result the finished one set
        Activity done = current.get();
        if (done.getWindow().getDecorView().getParent() != null) {
          current.pause().stop();
        }
        current.destroy();
        current = stack.pop();
        try {
          shadowOf(current.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        } catch (NullPointerException startedWithoutAskingForAResult) {
          // only an activity that asked for a result gets one
        }
        current.restart().resume();
        System.out.println("[host] back to " + current.get().getClass().getName());
        lastTexts = null;
      }
      rotate(current);
      View root = current.get().getWindow().getDecorView();
      createSurfaces(root);
      List<String> shown = texts(root, new ArrayList<>());
      Dialog dialog = dialogOf(current.get());
      if (dialog != null) {
        shown.add("[dialog]");
        texts(dialog.getWindow().getDecorView(), shown);
      }
      String texts = String.join(" | ", shown);
      if (!texts.equals(lastTexts)) {
        System.out.println("[screen] " + current.get().getClass().getSimpleName() + ": " + texts);
        lastTexts = texts;
      }
      if (System.currentTimeMillis() >= nextShot) {
        File png = new File(shots, String.format("screen-%03d.png", shot++));
        save(root, png);
        System.out.println("[host] saved " + png);
        nextShot = System.currentTimeMillis() + shotEvery;
      }
    }
  }

  /** Carries out one remote-control command; returns an activity to open, if any. */
  private static Intent command(String[] c, Activity activity, Intent launch) throws Exception {
    switch (c[0]) {
      case "key": {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + c[1]);
        // into the top window's input queue, as the remote's key reaches a device (focus moves)
        Dialog dialog = dialogOf(activity);
        View window = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        if (!window.hasWindowFocus()) {
          window.getViewRootImpl().windowFocusChanged(true);
          shadowOf(Looper.getMainLooper()).idle();
        }
        View focus = window.findFocus();
        long time = android.os.SystemClock.uptimeMillis();
        window.getViewRootImpl().dispatchInputEvent(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, code, 0));
        window.getViewRootImpl().dispatchInputEvent(new KeyEvent(time, time, KeyEvent.ACTION_UP, code, 0));
        shadowOf(Looper.getMainLooper()).idle();
        View now = window.findFocus();
        System.out.println("[host] focus " + (now == null ? "none" : name(now)) + (now == focus ? " (unchanged)" : ""));
        return null;
      }
      case "click": {
        int id = activity.getResources().getIdentifier(c[1], "id", activity.getPackageName());
        Dialog dialog = dialogOf(activity);
        View view = id == 0 || dialog == null ? null : dialog.findViewById(id);
        view = view != null || id == 0 ? view : activity.findViewById(id);
        System.out.println("[host] click " + c[1] + (view != null && view.performClick() ? "" : ": nothing clicked"));
        return null;
      }
      case "open":
        return new Intent().setClassName(activity, c[1]);
      case "restart":
        activity.finish();
        return new Intent(launch);
      case "pref": {
        SharedPreferences prefs = activity.getSharedPreferences(c[1], Context.MODE_PRIVATE);
        prefs.edit().putString(c[2], c.length > 3 ? c[3] : "").commit();
        return null;
      }
      case "usb": {
        File dir = new File(c[1]).getAbsoluteFile();
        StorageManager storage = activity.getSystemService(StorageManager.class);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("usb-" + dir.getName(), dir,
            dir.getName(), Process.myUserHandle(), "mounted").setIsRemovable(true).build());
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(dir)));
        return null;
      }
      case "media": {
        for (File f : new File(c[1]).listFiles()) {
          Files.copy(f.toPath(), new File(Environment.getExternalStorageDirectory(), f.getName()).toPath(),
              java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        return null;
      }
      case "service": {
        // as a developer's "am startservice" on a device: the declared service is created and started
        Intent intent = new Intent().setClassName(activity, c[1]);
        if (activity.getPackageManager().resolveService(intent, 0) == null) {
          System.out.println("[host] service " + c[1] + ": not declared");
          return null;
        }
        Robolectric.buildService(Class.forName(c[1]).asSubclass(Service.class), intent).create().startCommand(0, 1);
        System.out.println("[host] service " + c[1] + " started");
        return null;
      }
      case "broadcast":
        activity.sendBroadcast(new Intent(c[1]).setPackage(activity.getPackageName()));
        return null;
      default:
        return null;
    }
  }

  /** The open dialog of the shown activity: a dialog of an activity below it stays behind it. */
  private static Dialog dialogOf(Activity activity) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    if (dialog == null || !dialog.isShowing() || dialog.getWindow() == null) {
      return null;
    }
    Context owner = dialog.getContext();
    while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
      owner = ((ContextWrapper) owner).getBaseContext();
    }
    return owner == activity ? dialog : null;
  }

  /** As a device's display does, turns the screen when the activity asks for the other orientation. */
  private static void rotate(ActivityController<? extends Activity> controller) {
    int asked = controller.get().getRequestedOrientation();
    boolean portrait = asked == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        || asked == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
    boolean landscape = asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    boolean isPortrait = controller.get().getResources().getConfiguration().orientation
        == Configuration.ORIENTATION_PORTRAIT;
    if (portrait != isPortrait && (portrait || landscape)) {
      RuntimeEnvironment.setQualifiers(portrait ? "w1080dp-h1920dp-port-mdpi" : "w1920dp-h1080dp-land-mdpi");
      controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
      if (controller.get().getWindow().getDecorView().getParent() == null) {
        controller.visible();
      }
      System.out.println("[host] screen turned to " + (portrait ? "portrait" : "landscape"));
    }
  }

  private static final Set<SurfaceView> SURFACES = Collections.newSetFromMap(new IdentityHashMap<>());

  private static void createSurfaces(View view) {
    if (view instanceof SurfaceView && SURFACES.add((SurfaceView) view)) {
      SurfaceHolder holder = ((SurfaceView) view).getHolder();
      for (SurfaceHolder.Callback callback :
          new ArrayList<>(shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
        callback.surfaceCreated(holder);
      }
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        createSurfaces(((ViewGroup) view).getChildAt(i));
      }
    }
  }

  private static String name(View view) {
    String id = "";
    try {
      id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
    } catch (RuntimeException e) {
      // an id made at run time has no name
    }
    return view.getClass().getSimpleName() + (id.isEmpty() ? "" : "#" + id);
  }

  @SuppressWarnings("unchecked")
  private static ActivityController<? extends Activity> open(Intent intent) throws Exception {
    Class<? extends Activity> cls =
        (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).create();
    // as Android does, an activity that finishes in onCreate is not started or resumed
    if (!controller.get().isFinishing()) {
      controller.start().postCreate(null).resume().visible();
    }
    return controller;
  }

  private static List<String> texts(View view, List<String> out) {
    if (view.getVisibility() != View.VISIBLE) {
      return out;
    }
    if (view instanceof TextView) {
      CharSequence text = ((TextView) view).getText();
      if (text != null && text.length() > 0) {
        out.add(text.toString().replace('\n', ' '));
      }
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        texts(group.getChildAt(i), out);
      }
    }
    return out;
  }

  private static void save(View root, File png) throws Exception {
    int w = Math.max(root.getWidth(), 1);
    int h = Math.max(root.getHeight(), 1);
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
