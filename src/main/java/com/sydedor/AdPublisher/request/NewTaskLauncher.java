/*
 * Hands ad tasks to whatever component resolves the new-task intent action. getInstance lazily
 * creates one process-wide instance holding the application context, so later calls reuse it
 * whatever context they pass. launchNewTask first checks that the action resolves. It then starts
 * an activity with the stored app id, secret key, app name, user id and place id, plus the task
 * URL, as extras.
 */
package com.sydedor.AdPublisher.request;

import android.content.Context;
import android.content.Intent;

import com.sydedor.AdPublisher.utils.AppUtils;
import com.sydedor.AdPublisher.utils.ConfigPreferences;

/**
 * 新任务服务的启动器，用于启动新任务服务和查询新任务服务是否安装
 */
public class NewTaskLauncher 
{
    public static final String TAG = NewTaskLauncher.class.getSimpleName();
    private static NewTaskLauncher instance;
    private Context context;

    public static NewTaskLauncher getInstance(Context context) 
    {
        // The first caller's context decides which application context the instance keeps.
        if (instance == null) 
        {
            instance = new NewTaskLauncher(context);
        }
        return instance;
    }

    private NewTaskLauncher(Context context) 
    {
        // The application context is stored so that the long-lived singleton does not hold on to
        // an activity.
        this.context = context.getApplicationContext();
    }

    /** 新任务是否已安装 */
    public boolean isNewTaskInstalled() 
    {
        return AppUtils.canResolveIntent(context, "com.sdtn.assistant.newtask");
    }

    /**
     * 启动新任务
     * 
     * @param taskUrl 具体任务的url
     * @return 是否成功启动
     */
    public boolean launchNewTask(String taskUrl) 
    {
        // When nothing resolves the action, the method returns false before building or starting
        // any intent.
        if (!this.isNewTaskInstalled()) 
        {
            return false;
        }
        String dev_app_id = ConfigPreferences.getInstance(context).getString("dtn_sdk_key_app_id", "");
        String dev_app_key =  ConfigPreferences.getInstance(context).getString("dtn_sdk_key_secret_key", "");
        // 应用名称动态获取
        String dev_app_name =  ConfigPreferences.getInstance(context).getString("dtn_sdk_key_dev_app_name", AppUtils.getAppName(context));
        // The app name comes from a stored value if there is one; otherwise AppUtils.getAppName
        // supplies it, and that fallback is computed on every call.
        String client_user_id =  ConfigPreferences.getInstance(context).getString("dtn_sdk_key_client_user_id", "");
        String dev_place_id =  ConfigPreferences.getInstance(context).getString("dtn_sdk_key_place_id", "");

        Intent intent = new Intent("com.sdtn.assistant.newtask");
        // FLAG_ACTIVITY_NEW_TASK is needed because the stored application context is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 传递相关参数
        intent.putExtra("intent_key_dev_app_id", dev_app_id);
        intent.putExtra("intent_key_dev_secret_key", dev_app_key);
        intent.putExtra("intent_key_dev_app_name", dev_app_name);
        intent.putExtra("intent_key_dev_client_user_id", client_user_id);
        intent.putExtra("intent_key_dev_place_id", dev_place_id);
        // 具体广告任务URL(重要)
        intent.putExtra("intent_key_task_url", taskUrl);
        // This returns true as soon as startActivity has been called.
        context.startActivity(intent);
        return true;
    }
}
