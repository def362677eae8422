/*
 * Edits the user's nickname and avatar, showing the stored values first and sending changes
 * through UserCenterPresenter. Save trims the nickname, keeps it in pendingNickName and sends
 * updateUser, and success() writes that kept value to preferences. The avatar is picked with a
 * system content picker, copied into cacheDir, shown at once and handed to updateHeadImg by its
 * local path.
 */
package com.jaltatix.sleep.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.webkit.MimeTypeMap

import com.bumptech.glide.Glide
import com.jaltatix.sleep.R
import com.jaltatix.sleep.contract.UserCenterContract
import com.jaltatix.sleep.presenter.UserCenterPresenter

import kotlinx.android.synthetic.main.activity_base_setting.*

import java.io.File

import zzw.library.base.BaseMvpActivity
import zzw.library.bean.UserFriendListBean
import zzw.library.http.api.Api
import zzw.library.util.PreferenceUtils
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil

/**
 * Nickname and avatar. The nickname is stored locally only after the server accepts it; the
 * presenter stores the avatar's server path itself. The Mine tab reads both back when shown.
 */
class BaseSettingActivity : BaseMvpActivity<UserCenterPresenter>(), UserCenterContract.UserCenterView {

    /**
     * Request code matched in onActivityResult to tell the picker's result from any other.
     */
    private val pickImage = 1
    /**
     * success() gets no argument, so the name last sent is kept here; a second save before the
     * reply replaces it.
     */
    private var pendingNickName = ""

    override fun getLayoutId(): Int = R.layout.activity_base_setting

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)

        et_nickname.setText(PreferenceUtils.getString("nickName"))
        // The stored server path is appended to Api.IMGURL; if the load fails, head_empty is
        // shown.
        Glide.with(this)
            .load(Api.IMGURL + PreferenceUtils.getString("headImg"))
            .error(R.mipmap.head_empty)
            .into(iv_avatar)
    }

    override fun initData() {
        iv_back.setOnClickListener { finish() }

        rl_avatar.setOnClickListener {
            // CATEGORY_OPENABLE asks for items whose content can be opened as a stream, which
            // copyToCache needs.
            val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(intent, pickImage)
        }

        btn_save.setOnClickListener {
            val nickName = et_nickname.text.toString().trim()
            if (TextUtils.isEmpty(nickName)) {
                ToastUtil.showMessage(getString(R.string.scr_nickname_tip))
            } else {
                pendingNickName = nickName
                presenter.updateUser(PreferenceUtils.getLong("userId"), nickName)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick, another request code or a result without a URI returns without a
        // message.
        if (requestCode != pickImage || resultCode != Activity.RESULT_OK || uri == null) return
        // Any exception from copying and a null stream both end in the same failure toast.
        val file = try {
            copyToCache(uri)
        } catch (e: Exception) {
            null
        }
        if (file == null) {
            ToastUtil.showMessage(getString(R.string.scr_avatar_failed))
            return
        }
        Glide.with(this).load(file).error(R.mipmap.head_empty).into(iv_avatar)
        presenter.updateHeadImg(file.path)
    }

    /** Copies the picked image into cacheDir and returns the file. */
    private fun copyToCache(uri: Uri): File? {
        // The extension follows the MIME type, e.g. "image/png" gives "png"; an unknown type falls
        // back to "jpg".
        val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri)) ?: "jpg"
        val file = File(cacheDir, "avatar_${System.currentTimeMillis()}.$ext")
        val input = contentResolver.openInputStream(uri) ?: return null
        // use closes both streams even if copyTo throws; the exception then reaches the catch in
        // onActivityResult.
        input.use { i -> file.outputStream().use { o -> i.copyTo(o) } }
        return file
    }

    /** updateUser succeeded: the nickname the server took becomes the stored one. */
    override fun success() {
        PreferenceUtils.putString("nickName", pendingNickName)
        ToastUtil.showMessage(getString(R.string.scr_saved))
    }

    /** This screen does not ask for friends. */
    override fun setFriends(data: List<UserFriendListBean.UserFriend>) {
    }
}
