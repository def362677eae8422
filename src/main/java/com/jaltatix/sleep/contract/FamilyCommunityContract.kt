/*
 * Defines the MVP contract for the family and friends screen: the presenter searches users, sends
 * and lists friend requests, and accepts or rejects them. Every presenter method returns Unit, so
 * results come back through FamilyView. Accepting or rejecting passes isAgree as the String "1" or
 * "2", not as a boolean.
 */
package com.jaltatix.sleep.contract

import zzw.library.base.BaseMvpPresenter
import zzw.library.base.BaseMvpView
import zzw.library.bean.UseFamilyBean
import zzw.library.bean.UserInfoBean

interface FamilyCommunityContract {
    abstract class FamilyPresenter : BaseMvpPresenter<FamilyView>() {

        /**
         * 查询用户
         */
        abstract fun searchUser(userId: Long?, param: String)

        /**
         * 添加好友
         */
        abstract fun addFamily(userId: Long, familyId: Long)

        /**
         * 我的好友列表
         */
        abstract fun getFamilyList(userId: Long)

        /**
         * 好友申请
         */
        abstract fun getApplyFamilyList(userId: Long)

        /**
         * 同意或拒绝用户添加为好友
         * @param isAgree 1:同意 2:拒绝
         */
        abstract fun handleAddFamily(isAgree: String, userFamilyId: Long)
    }

    /**
     * Both the friend list and the pending requests arrive as List of UseFamilyBean, so the setter
     * that is called tells them apart.
     */
    interface FamilyView : BaseMvpView {
        /**
         * 返回用户信息
         * @param data UserInfoBean
         */
        fun setUserInfo(data: List<UserInfoBean>)


        /**
         * 返回我的好友
         * @param data UseFamilyBean
         */
        fun setMyFamily(data: List<UseFamilyBean>)

        /**
         * 我的好友申请
         * @param data UseFamilyBean
         */
        fun setMyApplyFamily(data: List<UseFamilyBean>)

        /**
         * 添加成功
         */
        fun success()
    }



}
