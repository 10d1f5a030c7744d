package com.quanorix.emsw.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quanorix.emsw.EmsApplication;
import com.quanorix.emsw.library.Native;
import com.quanorix.emsw.library.command.CommandWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Starts the program as Android does: Robolectric reads the manifest, creates EmsApplication and
 * the launcher activity. On a first start the EULA shows; it is accepted as a user would, the
 * start-up commands run, and the main menu shows. The texts of both screens are printed, with the
 * screen that the activation row and header open, and the screens are saved as
 * target/screen-eula.png and target/screen.png.
 *
 * Run: mvn -B test -Dtest=ProgramStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class ProgramStart
{
    @Test
    public void start() throws Exception
    {
        // The phone has the store app, which the market edition needs.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
        {
            System.out.println("=== Screen: first start, the licence agreement");
            print(dialog.getWindow().getDecorView());
            WebView web = (WebView) dialog.findViewById(com.quanorix.emsw.R.id.webViewHelp);
            String url = shadowOf(web).getLastLoadedUrl();
            System.out.println("  [page " + url + "]");
            System.out.println("  " + assetText(activity, url.replace("file:///android_asset/", "")));
            save(dialog.getWindow().getDecorView(), "target/screen-eula.png");

            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitForStartCommands(activity);
            System.out.println("  [accepted; start-up commands run, engine initialised: " + Native.isInitialized + "]");
        }

        System.out.println("=== Screen: main menu");
        print(activity.getWindow().getDecorView());
        save(activity.getWindow().getDecorView(), "target/screen.png");
        System.out.println("  [menu rows]");
        for (int i = 0; i < activity.myItemsAdapter.getCount(); i++)
        {
            MenuItem item = (MenuItem) activity.myItemsAdapter.getItem(i);
            System.out.println("  " + (item.getType() == HeaderType.NonHeader ? item.getTitle() : "header " + item.getType())
                    + (activity.myItemsAdapter.isEnabled(i) ? "" : " (disabled)"));
        }

        ListView menu = (ListView) activity.findViewById(com.quanorix.emsw.R.id.menuListView);
        for (int i = 0; i < activity.myItemsAdapter.getCount(); i++)
        {
            String title = ((MenuItem) activity.myItemsAdapter.getItem(i)).getTitle();
            if (activity.getString(com.quanorix.emsw.R.string.MenuItem_Activate_Header).equals(title)
                    || activity.getString(com.quanorix.emsw.R.string.MenuItem_Activation_Item).equals(title))
                menu.performItemClick(null, i, i);
        }
        System.out.println("  [activation row opens " + shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName() + "]");
        View header = activity.myItemsAdapter.getView(0, null, menu).findViewById(com.quanorix.emsw.R.id.relativeLayoutHeaderNotActivated);
        if (header.getVisibility() == View.VISIBLE && header.performClick())
            System.out.println("  [not-activated header opens " + shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName() + "]");

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification status = shadowOf(manager).getNotification(26985);
        if (status != null)
        {
            System.out.println("=== Ongoing notification");
            print(status.contentView.apply(activity, null));
        }
    }

    /** Lets the worker run the start-up commands and delivers their results on the main thread. */
    private static void waitForStartCommands(MainActivity activity) throws InterruptedException
    {
        CommandWorker worker = (CommandWorker) ((EmsApplication) activity.getApplication()).getCommandRunner();
        long end = System.currentTimeMillis() + 20000;
        do
        {
            Thread.sleep(50);
            idle();
        }
        while (!worker.isReady() && System.currentTimeMillis() < end);
        Thread.sleep(200);
        idle();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String assetText(MainActivity activity, String path) throws Exception
    {
        try (InputStream in = activity.getAssets().open(path); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A"))
        {
            return s.next().replaceAll("(?s)<head>.*</head>", "").replaceAll("<[^>]*>", "").replaceAll("\\s*\n\\s*", "\n  ").trim();
        }
    }

    private static void print(View root)
    {
        layout(root);
        List<String> texts = new ArrayList<String>();
        collect(root, texts);
        for (String t : texts)
            System.out.println("  " + t);
    }

    private static void collect(View v, List<String> out)
    {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.add((((TextView) v).isEnabled() ? "" : "(disabled) ") + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static void layout(View v)
    {
        int w = v.getResources().getDisplayMetrics().widthPixels;
        int h = v.getResources().getDisplayMetrics().heightPixels;
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
    }

    private static void save(View v, String file) throws Exception
    {
        layout(v);
        Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(file))
        {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("  [saved " + file + " " + v.getWidth() + "x" + v.getHeight() + "]");
    }
}
