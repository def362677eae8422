/*
 * Shows the user's profile (display name and avatar) together with a list of the parts of the
 * connected device, and opens other screens from taps on its rows and buttons. The list is rebuilt
 * from the eight numbered part slots of the DeviceBean singleton each time a BleEvent arrives,
 * through setBean. The click handler reads devicePartList by adapter position, so the list order
 * decides which slot a tap controls. Part type codes 3, 6 and 7 are matched in three places: the
 * click handler, devicePartImg and devicePartTypeName.
 */
package com.jaltatix.sleep.fragment

import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jaltatix.sleep.CurtainControlActivity
import com.jaltatix.sleep.R
import com.jaltatix.sleep.activity.AutoAwakenActivity
import com.jaltatix.sleep.activity.BaseSettingActivity
import com.jaltatix.sleep.activity.BulbControlActivity
import com.jaltatix.sleep.activity.DeviceInternetActivity
import com.jaltatix.sleep.activity.FeedbackActivity
import com.jaltatix.sleep.activity.HotActivity
import com.jaltatix.sleep.activity.InflationActivity
import com.jaltatix.sleep.activity.IntelligentDetectionActivity
import com.jaltatix.sleep.activity.LoginActivity
import com.jaltatix.sleep.activity.MainActivity
import com.jaltatix.sleep.activity.ModeSettingActivity
import com.jaltatix.sleep.activity.RelativesActivity
import com.jaltatix.sleep.activity.SecurityCenterActivity
import com.jaltatix.sleep.activity.SnoreActivity
import com.jaltatix.sleep.activity.SofaControlActivity
import com.jaltatix.sleep.adapter.SmartDeviceAdapter
import com.jaltatix.sleep.bean.PartDeviceBean
import com.jaltatix.sleep.contract.UserCenterContract
import com.jaltatix.sleep.presenter.UserCenterPresenter

import kotlinx.android.synthetic.main.fragment_mine.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import zzw.library.base.BaseMvpFragment
import zzw.library.bean.BleEvent
import zzw.library.bean.DeviceBean
import zzw.library.bean.UserFriendListBean
import zzw.library.http.api.Api
import zzw.library.util.ActivityManager
import zzw.library.util.PreferenceUtils
import zzw.library.util.ToastUtil

/**
 * 我的Pager
 */

class MineFragment : BaseMvpFragment<UserCenterPresenter>(), UserCenterContract.UserCenterView {

    /**
     * Filled only by setBean and emptied only in bleConEvent, so each entry is a non-empty slot in
     * ascending slot order.
     */
    private val devicePartList = ArrayList<PartDeviceBean>()
    private val mAdapter = SmartDeviceAdapter(devicePartList)

    /**
     * EventBus throws if the same subscriber registers twice, so the isRegistered check lets this
     * method run more than once without failing.
     */
    override fun getLayoutId(): Int {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return R.layout.fragment_mine
    }

    /** Read on every resume, so a change made in BaseSettingActivity shows on return. */
    override fun onResume() {
        super.onResume()
        // TextUtils.isEmpty is true for both null and "", so a missing or blank nickname falls
        // back to the account; with nickName "" and account "abc" the label shows "abc".
        if (!TextUtils.isEmpty(PreferenceUtils.getString("nickName"))) {
            tvNickName.text = PreferenceUtils.getString("nickName")
        } else {
            tvNickName.text = PreferenceUtils.getString("account")
        }

        // The avatar URL is Api.IMGURL with the stored headImg appended, and head_empty is shown
        // if that load fails.
        Glide.with(this)
            .load(Api.IMGURL + PreferenceUtils.getString("headImg"))
            .error(R.mipmap.head_empty)
            .into(iv_head)
    }

    override fun initView() {
        rv_data_list.adapter = mAdapter
        rv_data_list.layoutManager = LinearLayoutManager(context)
        // The position is used directly as an index into devicePartList, which holds because that
        // list is the one handed to the adapter at construction.
        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Only types 3, 6 and 7 open a control screen.
                when(devicePartList[position].deviceType){
                    3 ->{ //智能窗帘
                        val intent = Intent(activity, CurtainControlActivity::class.java)
                        // The extra carries the slot index (0 to 7), not the list position, so a
                        // bulb stored in slot 4 but shown in row 1 still sends 4.
                        intent.putExtra("devicePart", devicePartList[position].devicePart)
                        startActivity(intent)
                    }
                    6 ->{ //智能灯泡
                        val intent = Intent(activity, BulbControlActivity::class.java)
                        intent.putExtra("devicePart", devicePartList[position].devicePart)
                        startActivity(intent)
                    }
                    7 ->{ //智能沙发
                        val intent = Intent(activity, SofaControlActivity::class.java)
                        intent.putExtra("devicePart", devicePartList[position].devicePart)
                        startActivity(intent)
                    }
                    else -> ToastUtil.showMessage("不支持控制的设备类型")
                }
            }

        })

    }

    override fun initData() {
        // Each of these listeners only starts another screen and passes no extras.
        ivSetting.setOnClickListener {
            startActivity(Intent(activity, BaseSettingActivity::class.java))
        }

        tvChangeAccount.setOnClickListener {
            // Login is started before ActivityManager is asked to finish MainActivity.
            startActivity(Intent(activity, LoginActivity::class.java))
            ActivityManager.getInstance().finishActivity(MainActivity::class.java)
        }

        ll_mode.setOnClickListener {
            startActivity(Intent(activity, ModeSettingActivity::class.java))
        }

        ll_snore.setOnClickListener {
            startActivity(Intent(activity, SnoreActivity::class.java))
        }

        ll_inflation.setOnClickListener {
            startActivity(Intent(activity, InflationActivity::class.java))
        }

        ll_awaken.setOnClickListener {
            startActivity(Intent(activity, AutoAwakenActivity::class.java))
        }

        ll_security.setOnClickListener {
            startActivity(Intent(activity, SecurityCenterActivity::class.java))
        }

        ll_feedback.setOnClickListener {
            startActivity(Intent(activity, FeedbackActivity::class.java))
        }

        cl_check.setOnClickListener {
            startActivity(Intent(activity, IntelligentDetectionActivity::class.java))
        }

        cl_hot.setOnClickListener {
            startActivity(Intent(activity, HotActivity::class.java))
        }

        cl_friends.setOnClickListener {
            startActivity(Intent(activity, RelativesActivity::class.java))
        }

        addDevice.setOnClickListener {
            startActivity(Intent(activity, DeviceInternetActivity::class.java))
        }
    }

    /**
     * Part of the presenter's view contract; a success result changes nothing on this screen.
     */
    override fun success() {

    }

    /**
     * The friend list from the presenter is ignored here.
     */
    override fun setFriends(data: List<UserFriendListBean.UserFriend>) {

    }

    /**
     * Delivered on the main thread because both branches change the adapter and view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun bleConEvent(conEvent: BleEvent) {
        if (conEvent.isConnect) {
            // The list is cleared before refilling, so a repeated connect event does not duplicate
            // rows.
            devicePartList.clear()
            //设备部件0
            // Slots 0 to 7 are added in index order, so list positions follow slot order, with
            // empty slots skipped.
            setBean(
                DeviceBean.getInstance().devicePartName0,
                DeviceBean.getInstance().devicePartType0,
                DeviceBean.getInstance().devicePartLineState0,
                0
            )

            //设备部件1
            setBean(
                DeviceBean.getInstance().devicePartName1,
                DeviceBean.getInstance().devicePartType1,
                DeviceBean.getInstance().devicePartLineState1,
                1
            )

            //设备部件2
            setBean(
                DeviceBean.getInstance().devicePartName2,
                DeviceBean.getInstance().devicePartType2,
                DeviceBean.getInstance().devicePartLineState2,
                2
            )

            //设备部件3
            setBean(
                DeviceBean.getInstance().devicePartName3,
                DeviceBean.getInstance().devicePartType3,
                DeviceBean.getInstance().devicePartLineState3,
                3
            )

            //设备部件4
            setBean(
                DeviceBean.getInstance().devicePartName4,
                DeviceBean.getInstance().devicePartType4,
                DeviceBean.getInstance().devicePartLineState4,
                4
            )

            //设备部件5
            setBean(
                DeviceBean.getInstance().devicePartName5,
                DeviceBean.getInstance().devicePartType5,
                DeviceBean.getInstance().devicePartLineState5,
                5
            )

            //设备部件6
            setBean(
                DeviceBean.getInstance().devicePartName6,
                DeviceBean.getInstance().devicePartType6,
                DeviceBean.getInstance().devicePartLineState6,
                6
            )

            //设备部件7
            setBean(
                DeviceBean.getInstance().devicePartName7,
                DeviceBean.getInstance().devicePartType7,
                DeviceBean.getInstance().devicePartLineState7,
                7
            )
            // One refresh is done after all eight slots, not one per added part.
            mAdapter.notifyDataSetChanged()
            // The empty-state text is shown only when no slot passed setBean's check, for example
            // when every type is 0.
            if (devicePartList.size > 0) {
                tv_data_empty.visibility = View.GONE
            } else {
                tv_data_empty.visibility = View.VISIBLE
            }
        } else {
            // A disconnect also clears the device held by the shared DeviceBean singleton, so
            // other screens reading it see no device.
            DeviceBean.getInstance().bleDevice = null
            devicePartList.clear()
            mAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Adds a row only when the slot has a non-empty name and a non-zero type; otherwise the slot
     * is skipped without a placeholder. For name "Lamp", type 6, line state 1 and slot 2, it adds
     * a row named "Lamp" for slot 2, with type name 智能灯泡 and the img_bulb icon.
     */
    private fun setBean(
        devicePartName: String,
        devicePartType: Int,
        devicePartLineState: Int,
        devicePart: Int
    ) {
        if (!TextUtils.isEmpty(devicePartName) && devicePartType != 0) {
            val bean = PartDeviceBean(
                devicePartName,
                devicePart,
                devicePartLineState,
                devicePartTypeName(devicePartType),
                devicePartType,
                devicePartImg(devicePartType)
            )
            // Appending keeps rows in the order setBean is called, which bleConEvent makes slot
            // order.
            devicePartList.add(bean)
        }
    }

    /**
     * Keep these type codes in line with devicePartTypeName and the click handler.
     */
    private fun devicePartImg(type: Int): Int {
        // Any type other than 3, 6 or 7 gets the generic ic_list_smart icon, so a new type still
        // shows a row before an icon is added here.
        return when (type) {
            3 -> R.mipmap.ic_curtain
            6 -> R.mipmap.img_bulb
            7 -> R.mipmap.ic_sofa
            else -> R.mipmap.ic_list_smart
        }
    }

    /**
     * 获取设备部件类型
     */
    private fun devicePartTypeName(type: Int): String {
        // An unknown code such as 5 is labelled 未知设备; the row is still added, but tapping it only
        // shows the unsupported-type toast.
        return when (type) {
            3 -> "智能窗帘"
            6 -> "智能灯泡"
            7 -> "智能沙发"
            else -> "未知设备"
        }
    }
}
