/*
 * Supplies the SDK's user-facing Chinese text as a map from key to display string, which
 * AppConnect.getMessageMap hands out. Keys are used exactly as written, including
 * NEW_VARSION_UPDATE and NEWEST_VARSION.
 */
package com.sydedor.AdPublisher;

import java.util.HashMap;
import java.util.Map;

/**
 * 定义界面文本字串<br>
 * 
 */
public class MessageStrings {
	/**
	 * 功能说明：添加消息字串<br>
	 * 
	 * @return 字串消息Map对象
	 */
	protected static Map getMessages() {
		// A fresh raw HashMap is built on every call, so a caller can change its copy without
		// affecting other callers; lookups of absent keys return null.
		HashMap messages = new HashMap();
		messages.put("UPDATE_P_FAILED", "无法更新金币"); // 金币更新失败
		messages.put("SPEND_P_FAILED", "消费金币失败"); // 消费金币失败
		messages.put("AWARD_P_FAILED", "奖励金币失败"); // 奖励金币失败
		messages.put("NEW_VARSION_UPDATE", "新版本提示"); // 新版本提示
		messages.put("NEWEST_VARSION", "您使用的已经是最新版本"); // 您使用的已经是最新版本
		// new_version and version_is_found are fragments: one opens a full-width parenthesis and
		// the other closes it and asks whether to download, so text placed between them completes
		// one sentence.
		messages.put("new_version", "有新版本（");
		messages.put("version_is_found", "），是否下载？");
		// 是否下载？
		messages.put("download", "下载"); // 下载，按钮字串
		messages.put("next_time", "下次再说"); // 下次再说 ，按钮字串
		messages.put("getting_filename", "正在获取下载资源"); // 正在获取下载资源
		messages.put("DOWNLOAD_FAILED", "下载失败，请重新下载"); // 下载失败.
		messages.put("END_DOWNLOAD_AND_CLICK_INSTALL", "下载完成，点击安装");
		// 下载完成，点击安装
		messages.put("DOWNLOAD_COMPLETE", "下载完成！");

		messages.put("new_app_is_found", "发现新应用"); // 发现新应用
		messages.put("new_app_install", "您有新应用安装，点击查看！"); // 您有新应用安装，点击查看！
		messages.put("new_app", "新安装应用"); // 新安装应用
		messages.put("downloading", "正在下载"); // 正在下载
		messages.put("finish_download", "正在下载，已完成:"); // 正在下载，已完成:
		messages.put("exception", "程序异常："); // 程序异常：
		messages.put("reminder", "温馨提示"); // 温馨提示
		messages.put("app_already_exists",
				"您的手机已下载过该应用了，您可以直接安装或重新下载！"); // 您的手机已下载过该应用了，您可以直接安装或重新下载！
		messages.put("install", "安装"); // 安装
		messages.put("install_ok", "安装完成"); // 安装完成
		messages.put("download_again", "重新下载"); // 重新下载
		messages.put("prepare_to_download", "正在准备下载,请稍候..."); // 正在准备下载,请稍候...
		messages.put("cancel", "取消"); // 取消
		messages.put("waitting_for_download", "正在下载,请稍候..."); // 正在下载,请稍候...
		messages.put("network_links_failure", "网络连接失败，请检查网络。");
		messages.put("ok", "确定"); // 确定
		messages.put("close", "关闭"); // 关闭

		messages.put("new_app_list", "新安装应用列表"); // 新安装应用列表

		messages.put("message_title", "提示"); // 提示
		messages.put("wrong_url", "下载地址未正确获取到！"); // 下载地址未正确获取到！
		messages.put("VirtualMoney", "金币"); // 金币

		// This string ends with a percent sign, and finish_download ends with a colon, so both
		// read as incomplete until a progress value is joined to them.
		messages.put("download_failed", "下载中断！已完成%"); // 下载中断！已完成%

		messages.put("ad_version", "版本:");
		messages.put("ad_size", "大小:");
		messages.put("Try", "试试看");
		messages.put("Other", "换一个");

		return messages;
	}
}
