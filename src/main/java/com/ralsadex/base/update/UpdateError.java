/*
 * Result codes for a check; UCUpdateProvider.parse returns NONE, NO_NEW_VERSION for a failed or
 * empty reply, or NO_NEED_UPGRADE.
 */
package com.ralsadex.base.update;

public class UpdateError {
    public final static int NONE = 0;                   // 没有错误
    public final static int NO_NEW_VERSION = 1;         // 没有找到新版本
    public final static int NO_NEED_UPGRADE = 2;        // 没有必要升级
    public final static int NOT_AGREE = 3;              // 用户没有同意
    public final static int ALREADY_UPDATING = 4;       // 已经在升级中，不需要再发起升级请求
    public final static int IGNORE_AUTO_UPDATE = 5;     // 忽略了自动升级
}
