/*
 * Drives the relatives screen through FamilyPresenter, with myId from preferences as the user in
 * every request. Search fills users, and each row's apply button sends addFamily. Both request
 * lists load together in loadLists, and success() reloads them after any send or answer. Clicks on
 * the two family lists share one listener, which picks the backing list by adapter and hands the
 * row to onRowClick.
 */
package com.jaltatix.sleep.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jaltatix.sleep.R
import com.jaltatix.sleep.adapter.FriendsAdapter
import com.jaltatix.sleep.adapter.UserAdapter
import com.jaltatix.sleep.contract.FamilyCommunityContract
import com.jaltatix.sleep.presenter.FamilyPresenter

import kotlinx.android.synthetic.main.activity_relatives.*

import zzw.library.base.BaseMvpActivity
import zzw.library.bean.UseFamilyBean
import zzw.library.bean.UserInfoBean
import zzw.library.util.PreferenceUtils
import zzw.library.util.StatusBarUtil
import zzw.library.util.ToastUtil

/**
 * Relatives: search users and send a family request; answer requests; open an agreed relative's
 * sleep report. Requests and relatives are two lists, each with its own FriendsAdapter.
 */
class RelativesActivity : BaseMvpActivity<FamilyPresenter>(), FamilyCommunityContract.FamilyView {

    private val users = ArrayList<UserInfoBean>()
    private val applies = ArrayList<UseFamilyBean>()
    private val family = ArrayList<UseFamilyBean>()
    /**
     * Each adapter is built on its list; the setters change the list in place and then notify the
     * adapter.
     */
    private val userAdapter = UserAdapter(users)
    private val applyAdapter = FriendsAdapter(applies)
    private val familyAdapter = FriendsAdapter(family)
    private var myId = 0L

    override fun getLayoutId(): Int = R.layout.activity_relatives

    override fun initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, false)

        rv_user.layoutManager = LinearLayoutManager(this)
        rv_user.adapter = userAdapter
        rv_apply.layoutManager = LinearLayoutManager(this)
        rv_apply.adapter = applyAdapter
        rv_family.layoutManager = LinearLayoutManager(this)
        rv_family.adapter = familyAdapter
        loadLists()
    }

    override fun initData() {
        myId = PreferenceUtils.getLong("userId")
        iv_back.setOnClickListener { finish() }
        tv_search.setOnClickListener { search() }
        et_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search()
            // Returns true only for the search key, so other editor actions keep their default
            // handling.
            actionId == EditorInfo.IME_ACTION_SEARCH
        }

        userAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // A result without userId is skipped; the search list is not reloaded after a
                // request is sent.
                val other = users[position].userId ?: return
                if (view.id == R.id.tv_apply) presenter.addFamily(myId, other)
            }
        })
        val rowClick = object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The adapter's identity chooses the list, so position indexes the rows that
                // adapter shows.
                onRowClick(if (adapter === applyAdapter) applies[position] else family[position], view.id)
            }
        }
        applyAdapter.setOnItemChildClickListener(rowClick)
        familyAdapter.setOnItemChildClickListener(rowClick)
    }

    /** Agree / refuse answer a request someone else sent me; data opens an agreed relative's report. */
    private fun onRowClick(item: UseFamilyBean, id: Int) {
        // E.g. with myId 7, a row with status "1" and userId 9 can be agreed or refused; with
        // userId 7 it is my own pending request and both buttons do nothing.
        val sentToMe = item.status == "1" && item.userId != myId
        when (id) {
            // "1" agrees and "2" refuses; a row without userFamilyId sends nothing.
            R.id.tv_agree -> if (sentToMe) presenter.handleAddFamily("1", item.userFamilyId ?: return)
            R.id.tv_reuse -> if (sentToMe) presenter.handleAddFamily("2", item.userFamilyId ?: return)
            // Any other status ignores the data tap.
            R.id.tv_data -> if (item.status == "2") {
                // The row names the other party: familyId when I sent the request, else userId.
                val other = (if (item.userId == myId) item.familyId else item.userId) ?: return
                startActivity(
                    Intent(this, SleepReportActivity::class.java)
                        .putExtra("userId", other)
                        .putExtra("isLeft", true)
                )
            }
        }
    }

    private fun search() {
        val text = et_search.text.toString().trim()
        // A blank query only shows a toast.
        if (TextUtils.isEmpty(text)) {
            ToastUtil.showMessage(getString(R.string.scr_search_tip))
        } else {
            presenter.searchUser(myId, text)
        }
    }

    private fun loadLists() {
        presenter.getApplyFamilyList(myId)
        presenter.getFamilyList(myId)
    }

    override fun setUserInfo(data: List<UserInfoBean>) {
        users.clear()
        users.addAll(data)
        userAdapter.notifyDataSetChanged()
        // An empty result also clears earlier matches before the toast.
        if (data.isEmpty()) ToastUtil.showMessage(getString(R.string.scr_not_found))
    }

    override fun setMyFamily(data: List<UseFamilyBean>) {
        family.clear()
        family.addAll(data)
        familyAdapter.notifyDataSetChanged()
    }

    override fun setMyApplyFamily(data: List<UseFamilyBean>) {
        applies.clear()
        applies.addAll(data)
        applyAdapter.notifyDataSetChanged()
    }

    /** A request was sent or answered: both lists change. */
    override fun success() {
        loadLists()
    }
}
