package com.sydedor.AdPublisher.utils;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.sydedor.AdPublisher.service.AdsService;

import java.util.Iterator;
import java.util.List;

public class AppUtils {
    /**
     * This caches needsLegacyTaskQuery: -1 means not yet checked, 0 means the settings screen
     * exists or the build is pre-Lollipop, and 1 means the screen is missing.
     */
    private static int usageAccessState = -1;
    private static final String TAG = AppUtils.class.getSimpleName();

    public static PackageInfo findPackageInfo(PackageManager pm,
                                              String packageName) {
        PackageInfo packageInfo = null;
        try {
            // This returns null instead of throwing when the package is not installed.
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (NameNotFoundException e) {
        }
        return packageInfo;
    }

    public static boolean isPackageInstalled(PackageManager pm,
                                             String packageName) {
        return findPackageInfo(pm, packageName) != null;
    }

    public static Intent createLaunchIntent(PackageManager packageManager,
                                            String packageName) {

        String pkgName, className;

        if (TextUtils.isEmpty(packageName) || packageManager == null) {
            return null;
        }

        Intent baseIntent = new Intent(Intent.ACTION_MAIN, null);
        baseIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        baseIntent.setPackage(packageName);
        List<ResolveInfo> apps = packageManager.queryIntentActivities(
                baseIntent, 0);

        if (apps == null || apps.size() == 0) {
            return null;
        }

        Iterator<ResolveInfo> iter = apps.iterator();
        ResolveInfo ri = null;

        // The list was checked non-empty, so next() cannot fail. Only the first launcher activity
        // is used when a package declares several.
        if ((ri = iter.next()) != null) {

            pkgName = ri.activityInfo.packageName;
            className = ri.activityInfo.name;

            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(pkgName, className);

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK lets the intent be started from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cn);

            return intent;

        }
        return null;
    }

    public static boolean launchApp(Context context, String packageName) {

        String pn, cls;

        Intent baseIntent = new Intent(Intent.ACTION_MAIN, null);
        baseIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        baseIntent.setPackage(packageName);

        PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> apps = packageManager.queryIntentActivities(
                baseIntent, 0);
        Iterator<ResolveInfo> iter = apps.iterator();
        ResolveInfo ri = null;

        if (iter.hasNext() && (ri = iter.next()) != null) {

            pn = ri.activityInfo.packageName;
            cls = ri.activityInfo.name;

            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(pn, cls);

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cn);

            try {
                context.startActivity(intent);

                // The service is told about the package only after startActivity returned without
                // throwing.
                AdsService.callServiceSetCurrPkg(context, packageName, true);

            } catch (ActivityNotFoundException e) {
                return false;
            }

            return true;
        }

        return false;
    }

    public static String getLaunchLabel(PackageManager packageManager,
                                        String packageName) {

        if (TextUtils.isEmpty(packageName) || packageManager == null) {
            return "";
        }

        Intent baseIntent = new Intent(Intent.ACTION_MAIN, null);
        baseIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        baseIntent.setPackage(packageName);
        List<ResolveInfo> apps = packageManager.queryIntentActivities(
                baseIntent, 0);

        Iterator<ResolveInfo> iter = apps.iterator();
        ResolveInfo ri = null;

        if (iter.hasNext() && (ri = iter.next()) != null) {

            return ri.loadLabel(packageManager).toString();
        }
        return "";

    }

    public static String getAppName(Context ctx) {
        // The name stays "unknown" if the lookup fails.
        String name = "unknown";
        PackageManager pm = ctx.getPackageManager();
        ApplicationInfo info = null;
        try {
            info = pm.getApplicationInfo(ctx.getPackageName(), 0);
        } catch (NameNotFoundException e) {
        }
        if (info != null) {
            name = (String) pm.getApplicationLabel(info);
        }
        return name;
    }

    public static ComponentName getTopActivity(Context context, ComponentName lastAuthorizedPage) {
        if (context == null) return null;

        // getRunningTasks is used only below Lollipop; its first entry is the top task.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return getForegroundComponent(context, lastAuthorizedPage);
        }

        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager
                .getRunningTasks(10);
        if (!runningTaskInfos.isEmpty()) {
            return runningTaskInfos.get(0).topActivity;
        }
        return null;
    }


    /**
     * 根据UsageStatsManagerAPI获取前台Activity ComponentName</br>
     * （5.0及以上用）
     *
     * @param ctx
     * @param lastAuthorizedPage 无法查询时返回的备用页面
     * @return
     */
    public static ComponentName getForegroundComponent(Context ctx, ComponentName lastAuthorizedPage) {
        // 系统没有UsageAccess设置界面时，只在备用页面的应用仍已安装时返回它
        if (needsLegacyTaskQuery(ctx)) {
            if (lastAuthorizedPage == null) {
                return null;
            }

            if(isPackageInstalled(ctx.getPackageManager(), lastAuthorizedPage.getPackageName())){
                return lastAuthorizedPage;
            }else {
                return null;
            }
        }

        long ts = System.currentTimeMillis();

        UsageStatsManager usageStatsManager = (UsageStatsManager) ctx
                .getSystemService(Context.USAGE_STATS_SERVICE);

        // 30 * 1000 = 30000 ms. An app that stays in front longer than this without switching
        // leaves no event, so the fallback is used.
        int qTime = 30 * 1000; // 采集30秒
        UsageEvents uEvents = usageStatsManager.queryEvents(ts - qTime, ts);

        UsageEvents.Event validEvent = null;

        // 取最后一个切换前后台的事件
        while (uEvents.hasNextEvent()) {
            // A fresh Event is needed on each pass because validEvent keeps a reference to it, so
            // reusing one object would overwrite the kept event with later, unrelated events.
            UsageEvents.Event event = new UsageEvents.Event();
            if (!uEvents.getNextEvent(event))
                continue;
            switch (event.getEventType()) {

                case UsageEvents.Event.ACTIVITY_RESUMED:
                case UsageEvents.Event.ACTIVITY_PAUSED:
                    validEvent = event;
                    break;
            }

        }

        // With no resumed or paused event in the window, this falls back to lastAuthorizedPage and
        // returns null if that is null too. A paused event also counts, so the result can be an
        // activity that has just left the foreground.
        return validEvent == null ? lastAuthorizedPage : new ComponentName(validEvent.getPackageName(), validEvent.getClassName());
    }

    /**
     * 判断是否设置使用UsageStats权限</br>
     *
     * @param ctx
     * @return
     */
    public static boolean hasNoUsageStats(Context ctx) {
        // This returns false when access cannot be requested at all, so callers do not prompt for
        // it.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        // 如果系统没有UsageAccess程序，就直接返回
        if (!AppUtils.canResolveIntent(ctx, Settings.ACTION_USAGE_ACCESS_SETTINGS)) {
            return false;
        }

        UsageStatsManager m = (UsageStatsManager) ctx.getSystemService(Context.USAGE_STATS_SERVICE);
        long ts = System.currentTimeMillis();
        // 1000 * 60 * 60 * 24 = 86400000 ms, one day, which still fits in an int. A null or empty
        // list is read as access not granted, so a device idle for a whole day also reads as true.
        List<UsageStats> stats = m.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, ts - 1000 * 60 * 60 * 24, ts);
        if (stats != null) {
            if (stats.size() == 0) {
                return true;
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * 检查系统是否缺少UsageAccess设置界面，结果会被缓存</br>
     *
     * @param ctx
     * @return
     */
    public static boolean needsLegacyTaskQuery(Context ctx) {

        // The cached result is never reset, so a settings screen installed later is not seen until
        // the process restarts.
        if (usageAccessState != -1) return usageAccessState != 0;

        // android 5.0以前，不需要UsageAccess，也不需要多余的权限
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            usageAccessState = 0;
            return false;
        }

        // 判断是否有UsageAccess设置界面
        if (canResolveIntent(ctx, Settings.ACTION_USAGE_ACCESS_SETTINGS)) {
            usageAccessState = 0;
            return false;
        } else {
            usageAccessState = 1;
            return true;
        }
    }

    public static int getInstalledPackageCount(Context ctx) {
        List<PackageInfo> pis = ctx.getPackageManager().getInstalledPackages(0);
        if (pis != null) {
            return pis.size();
        }
        return 0;
    }

    public static boolean canResolveIntent(Context ctx, String action) {
        List<ResolveInfo> resolveInfos = ctx.getPackageManager()
                .queryIntentActivities(new Intent(action),
                        PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfos.size() > 0) {
            return true;
        } else {
            return false;
        }
    }
}
