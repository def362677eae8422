/*
 * Handles family searches, requests and answers as server calls through one private load wrapper
 * that fixes the tag and toasts network errors. Search and list results go to their view setters.
 * Add and answer calls finish through done.
 */
package com.jaltatix.sleep.presenter

import com.jaltatix.sleep.contract.FamilyCommunityContract

import io.reactivex.Observable

import zzw.library.App
import zzw.library.http.api.RowsWrapper
import zzw.library.util.ToastUtil

/**
 * Family search, requests and their answers. Requests and answers toast the server's msg and then
 * call success(); lists go to their setters.
 */
class FamilyPresenter : FamilyCommunityContract.FamilyPresenter() {

    private val tag = "family"

    /**
     * Shorthand for the shared load with toastError true, so every call in this presenter toasts a
     * network failure.
     */
    private fun <T : Any> load(call: Observable<T>, next: (T) -> Unit) = call.load(mCompositeDisposable, tag, true, next)

    /**
     * Shared by addFamily and handleAddFamily. It runs only for results that passed check, and it
     * shows the server's msg before success().
     */
    private fun done(t: RowsWrapper<String>) {
        ToastUtil.showMessage(t.msg)
        mView.success()
    }

    override fun searchUser(userId: Long?, param: String) {
        load(App.app().getBpService().searchUser(userId, param)) { mView.setUserInfo(it.data) }
    }

    override fun addFamily(userId: Long, familyId: Long) {
        load(App.app().getBpService().addFamily(userId, familyId)) { done(it) }
    }

    override fun getFamilyList(userId: Long) {
        load(App.app().getBpService().getFamilyList(userId)) { mView.setMyFamily(it.data) }
    }

    override fun getApplyFamilyList(userId: Long) {
        load(App.app().getBpService().getApplyFamilyList(userId)) { mView.setMyApplyFamily(it.data) }
    }

    override fun handleAddFamily(isAgree: String, userFamilyId: Long) {
        load(App.app().getBpService().handleAddFamily(isAgree, userFamilyId)) { done(it) }
    }
}
