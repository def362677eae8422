package com.jaltatix.sleep.contract

import zzw.library.base.BaseMvpPresenter
import zzw.library.base.BaseMvpView
import zzw.library.bean.UserInfoBean

interface LoginContract {
    /**
     * recoverPassword takes code before password, while register takes password before code, so
     * positional calls must follow each signature.
     */
    abstract class LoginPresenter : BaseMvpPresenter<LoginView>() {
        /**
         * 获取验证码
         *
         * @param account 手机号
         * @param type   1：登陆，2：注册 3：找回密码
         */
        abstract fun sendCode(account: String, type: String)

        /**
         * 注册
         *
         * @param phone    手机号
         * @param password 密码
         * @param code     短信验证码
         */
        abstract fun register(phone: String, password: String, code: String)

        /**
         * 找回密码
         *
         * @param phone    手机号
         * @param password 密码
         * @param code     短信验证码
         */
        abstract fun recoverPassword(phone: String, code: String, password: String)

        /**
         * 登陆
         *
         * @param account  用户名
         * @param password 密码
         */
        abstract fun loginByPassword(account: String, password: String)

        /**
         * 短信登陆
         *
         * @param account  用户名
         * @param code 验证码
         */
        abstract fun loginBySms(account: String, code: String)

        /**
         * 获取用户信息
         */
        abstract fun getUserInfo()
    }

    /**
     * onComplete signals a sent code, and success covers both registration and login. setUserInfo
     * takes one bean, unlike FamilyView's list.
     */
    interface LoginView : BaseMvpView {
        /**
         * 设置用户信息
         */
        fun setUserInfo(userInfo: UserInfoBean)

        /**
         * 注册、登陆成功
         */
        fun success()

        /**
         * 发送信息成功
         */
        fun onComplete()


        /**
         * 失败
         */
        fun onError()
    }
}
