/*
 * Shows a dialog with yes and no buttons above a grid of up to nine promoted apps, each opening
 * its store page when tapped. When the view is created, an AsyncTask reads one JSON object per
 * line from a cache file, or from a bundled raw resource if there is no cache. It drops apps that
 * are not live, already installed or this app itself, sorts the rest by priority and hands them to
 * the grid adapter. After each load, downloadAppList refreshes the cache in the background, so the
 * new list is used from the next load on.
 */
package com.lorvirio.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class CrsDialogFragment extends AppCompatDialogFragment {

    /**
     * Upper limit on the apps kept after sorting; keepTopApps cuts the list to this size.
     */
    private static final int MAX_APPS = 9;
    /**
     * Exclusive bound for the number that replaces each x-x-x placeholder, so the values run from
     * 0 to 1999.
     */
    private static final int RANDOM_BOUND = 2000;

    private OnConfirmListener listener;
    private List<AppInfo> apps = null;
    private GridView gridView = null;
    private AppsAdapter adapter = null;
    /**
     * Static and seeded in onCreate, so loadApps relies on onCreate having run before the loader
     * starts, which the fragment lifecycle gives.
     */
    private static Random random = null;

    /**
     * Runs on a new thread and writes the page line by line into the cache file that AppsLoader
     * reads. The page goes to a part file first, which replaces the cache file only once it is
     * complete. Errors are only printed.
     */
    public static void downloadAppList(final Context ctx){
        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    URL url = new URL(AppsLoader.DEVELOPER_URL);
                    URLConnection connection = url.openConnection();
                    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                    String line;
                    StringBuilder buffer = new StringBuilder();
                    // With its last suffix removed, the part file name equals
                    // AppsLoader.FILE_NAME, so the rename makes the new list the one that loadApps
                    // reads.
                    File partFile = new File(ctx.getCacheDir(), "cross_apps.txt.replace.part");
                    FileOutputStream outputStream = new FileOutputStream(partFile);
                    while ((line = in.readLine()) != null) {
                        outputStream.write(line.getBytes());
                        // readLine strips line endings, so one is written back after each line to
                        // keep one JSON object per line; System.lineSeparator only exists from API
                        // 19.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            outputStream.write(System.lineSeparator().getBytes());
                        }else{
                            outputStream.write("\n".getBytes());
                        }
                    }
                    outputStream.flush();
                    outputStream.close();
                    in.close();
                    partFile.renameTo(new File(ctx.getCacheDir(), "cross_apps.txt.replace"));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    public static void openStore(Context ctx, String code) {
        Intent viewIntent = new Intent("android.intent.action.VIEW",
                Uri.parse("market://details?id=" + code));
        ctx.startActivity(viewIntent);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not on the device, and
     * that is the only path to false.
     */
    public static boolean isInstalled(String uri, Context ctx) {
        boolean isInstalled = true;
        PackageManager pm = ctx.getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    public CrsDialogFragment setListener(OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        CrsDialogFragment.random = new Random(System.currentTimeMillis());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lib_crs_apps_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = view.findViewById(R.id.grid_view);
        // init adapter
        apps = new ArrayList<>();
        // apps is shared by the adapter and the click listener, so later loads clear and refill it
        // in place rather than replacing it.
        adapter = new AppsAdapter(getActivity(), apps);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes the same list the adapter shows, so the tapped cell maps to its
                // own app.
                AppInfo app = apps.get(position);
                openStore(getContext(), app.packageId);
            }
        });
        gridView.setAdapter(adapter);
        // load data
        AppsLoader appsLoader = new AppsLoader(new AppsLoader.Callback() {
            @Override
            public void onAppsLoaded(List<AppInfo> data) {
                // Called from onPostExecute on the main thread; the loader's list is copied in
                // before the adapter is told to redraw.
                apps.clear();
                apps.addAll(data);
                adapter.notifyDataSetChanged();
                // The cache refresh starts only after the current list is shown, and its result is
                // read by the next load.
                downloadAppList(getContext());
            }
        }, getActivity());
        // Runs on the shared thread pool instead of the default serial executor.
        appsLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"loc666666666screen"});

        getView().findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes dismisses first and then calls the listener if one was set; no only
                // dismisses.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        getView().findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The message view is hidden when the dialog can be cancelled and stays visible only when
        // it cannot.
        if(isCancelable()) getView().findViewById(R.id.text_msg).setVisibility(View.GONE);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
    }

    /**
     * One promoted app as parsed from a line of the list; every parsed line sets priority from
     * prio.
     */
    private static class AppInfo {
        public String title, descrip, packageId;
        public String iconUrl;
        public int priority = 0;
    }

    private static class AppsAdapter extends BaseAdapter {

        private Context context = null;
        private List<AppInfo> apps = null;

        public AppsAdapter(Context ctx, List<AppInfo> data) {
            super();
            this.context = ctx;
            this.apps = data;
        }

        @Override
        public int getCount() {
            return this.apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated once and reused through the holder kept in its tag; a recycled row
            // gets its label and icon overwritten.
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.lib_crs_app_item, null);
                holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.image);
                holder.label = convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AppInfo item = this.apps.get(position);
            holder.label.setText(item.title);
            // The default app drawable shows while the icon loads and stays when the icon URL
            // fails.
            Glide.with(this.context).load(item.iconUrl)
                    .placeholder(R.drawable.lib_crs_default_app).error(R.drawable.lib_crs_default_app)
                    .crossFade()
                    .centerCrop()
                    .into(holder.icon);
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView label;
        }
    }

    /**
     * Reads and filters the app list off the main thread and delivers it to the callback in
     * onPostExecute.
     */
    private static class AppsLoader extends AsyncTask {
        public static final String DEVELOPER_URL = "https://play.google.com/store/apps/developer?id=exampledev";
        private static final String DEV_ID = "exampledev";
        private String developerUrl = DEVELOPER_URL;

        Callback callback = null;
        Context context;

        interface Callback {
            void onAppsLoaded(List<AppInfo> data);
        }

        List<AppInfo> apps = new ArrayList<>();
        String ownPackage = "";

        public AppsLoader(Callback callback, Context context) {
            this.callback = callback;
            this.context = context;
            this.ownPackage = context.getPackageName();
        }

        /**
         * Looks up a string resource by name in this app's package; getIdentifier returns 0 when
         * no such name exists, getString then throws, and the caller catches that and keeps the
         * JSON title.
         */
        private static String getStringResource(Context context, String identifier) {
            String p = context.getPackageName();
            int resId = context.getResources().getIdentifier(identifier, "string", p);
            return context.getString(resId);
        }

        /**
         * Copies the sorted list, then re-adds items in order until MAX_APPS is reached: 12 apps
         * keep the first 9, while 4 apps keep all 4.
         */
        private void keepTopApps(){
            List<AppInfo> appsTmp = new ArrayList<>();
            appsTmp.addAll(apps);
            apps.clear();
            for(int i = 0; i < appsTmp.size(); i++) {
                apps.add(appsTmp.get(i));
                if(apps.size() >= MAX_APPS) break;
            }
        }

        private void sortByPriority(List<AppInfo> apps){

            Comparator<AppInfo> appInfoComparator = new Comparator<AppInfo>() {
                public int compareApps(AppInfo app1, AppInfo app2) {
                    // Higher priority sorts first, so priorities 5, 20, 7 become 20, 7, 5;
                    // Collections.sort is stable, so equal priorities keep file order.
                    return app2.priority - app1.priority;
                }

                @Override
                public int compare(AppInfo o1, AppInfo o2) {
                    return compareApps(o1, o2);
                }
            };

            Collections.sort(apps, appInfoComparator);
        }

        static final String FILE_NAME = "cross_apps.txt.replace";

        protected String loadApps(String... params) {
            BufferedReader in = null;
            try {
                File cacheFile = new File(context.getCacheDir(), FILE_NAME);
                // A downloaded cache file takes precedence; the bundled raw resource is read only
                // while no cache exists.
                if(cacheFile.exists()){
                    in = new BufferedReader(new InputStreamReader(new FileInputStream(cacheFile)));
                }else {
                    InputStream stream = context.getResources().openRawResource(R.raw.cross_apps_txt_replace);
                    in = new BufferedReader(new InputStreamReader(stream));
                }

                String line;
                while ((line = in.readLine()) != null) {
                    AppInfo app;
                    String resId;
                    try {
                        // the placeholder is replaced by a random number before parsing
                        line = line.replaceAll("x-x-x", "" + (random.nextInt(RANDOM_BOUND)));
                        JSONObject json = new JSONObject(line);
                        app = new AppInfo();
                        app.priority = json.getInt("prio");
                        app.title = json.getString("title");
                        app.packageId = json.getString("id");
                        app.iconUrl = json.getString("icon_url");
                        resId = json.getString("res_id");
                        // A line missing any field throws and is skipped, and a line with is_live
                        // 0 is skipped as well.
                        if(0 == json.getInt("is_live"))continue;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        continue;
                    }
                    try{
                        // When res_id names an existing string resource, that string replaces the
                        // JSON title; a failed lookup keeps the JSON title.
                        app.title = getStringResource(context, resId);
                    }catch (Exception e1){
                        e1.printStackTrace();
                    }
                    try {
                        // Apps already installed and this app itself are left out; the rest are
                        // added in file order until the sort.
                        if (!app.packageId.equalsIgnoreCase(this.ownPackage) && !isInstalled(app.packageId, context)) {
                            apps.add(app);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                // Sorting comes before trimming, so the nine kept have the highest priorities.
                sortByPriority(apps);
                keepTopApps();
                in.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The argument is always null because loadApps returns null; the callback gets the
         * loader's own list.
         */
        public void deliverResult(String items) {
            if (callback != null) callback.onAppsLoaded(apps);
        }

        @Override
        protected Object doInBackground(Object... params) {
            return loadApps((String[]) params);
        }

        @Override
        public void onPostExecute(Object result) {
            deliverResult((String) result);
        }
    }

    public interface OnConfirmListener {
        void onConfirm();
    }


}
