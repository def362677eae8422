/*
 * Defines the MVP contract for the user center, covering nickname updates, the friend list and
 * avatar upload, each reporting back to UserCenterView.
 */
package com.jaltatix.sleep.contract

import zzw.library.base.BaseMvpPresenter
import zzw.library.base.BaseMvpView
import zzw.library.bean.UserFriendListBean

interface UserCenterContract {
    abstract class UserCenterPresenter : BaseMvpPresenter<UserCenterView>() {

        /**
         * 更新用户
         */
        abstract fun updateUser(userId:Long,nickName:String)


        /**
         * 获取用户我的好友
         */
        abstract fun getMyFriends(userId: Long)

        /**
         * file 上传图片
         */
        abstract fun updateHeadImg(file: String)
    }

    /**
     * Both updateUser and updateHeadImg report through the same argument-free success callback.
     */
    interface UserCenterView : BaseMvpView {

        /**
         * 成功
         */
        fun success()

        /**
         * 返回好友信息
         * @param data UserFriendListBean.UserFriend
         */
        fun setFriends(data: List<UserFriendListBean.UserFriend>)
    }

}
