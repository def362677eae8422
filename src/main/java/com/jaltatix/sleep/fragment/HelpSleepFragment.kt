/*
 * Shows a banner and two music lists, each filled by a presenter request for type code "5", "6" or
 * "7", and drives MusicService by sending it command intents. Tapping an item in any of the three
 * sends a play command with the track URL. It then copies that source list into currentPlayList
 * with currentLocation set to the tapped index, opens MusicPlayerActivity and reveals the mini
 * player bar. The bar's prev and next buttons step through currentPlayList with wrap-around and
 * send new play commands, while its play button toggles pause and start. setMusicList is the
 * callback that fills each list when the presenter answers.
 */
package com.jaltatix.sleep.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jaltatix.sleep.R
import com.jaltatix.sleep.activity.MusicPlayerActivity
import com.jaltatix.sleep.adapter.ImageTitleAdapter
import com.jaltatix.sleep.adapter.MusicAdapter
import com.jaltatix.sleep.adapter.NaturalMusicAdapter
import com.jaltatix.sleep.contract.SleepMusicContract
import com.jaltatix.sleep.presenter.SleepMusicPresenter
import com.jaltatix.sleep.service.MusicService
import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig
import com.youth.banner.indicator.RectangleIndicator
import com.youth.banner.listener.OnBannerListener
import zzw.library.base.BaseMvpFragment
import zzw.library.bean.MusicBean
import zzw.library.http.api.Api
import zzw.library.view.CircleImageView

/**
 * Implements SleepMusicView so the presenter can call setMusicList with each fetched list and its
 * type code.
 */
class HelpSleepFragment : BaseMvpFragment<SleepMusicPresenter>(),SleepMusicContract.SleepMusicView {

    /**
     * Banner items (type "5"); setMusicList appends here and banner clicks index into it by
     * position.
     */
    private val mDatas: ArrayList<MusicBean.DataBean> = ArrayList()

    /**
     * Items for the horizontal list (type "6"); setMusicList appends here and then notifies
     * mAdapter.
     */
    private val musicData: ArrayList<MusicBean.DataBean> = ArrayList()
    /**
     * Built over musicData, the list setMusicList appends to before calling notifyDataSetChanged.
     */
    private val mAdapter: MusicAdapter = MusicAdapter(musicData)

    /**
     * Items for the vertical list (type "7"); their count is also shown in tv_size.
     */
    private val naturalMusicData: ArrayList<MusicBean.DataBean> = ArrayList()
    private val nAdapter: NaturalMusicAdapter = NaturalMusicAdapter(naturalMusicData)

    override fun getLayoutId(): Int {
        return R.layout.fragment_help_sleep
    }

    override fun initView() {
        // The banner starts with an adapter over the still-empty mDatas; setMusicList installs a
        // fresh adapter once type "5" data arrives.
        val banner  = requireView().findViewById<Banner<MusicBean.DataBean, ImageTitleAdapter>>(R.id.banner)
        banner.setAdapter(ImageTitleAdapter(mDatas))
        requireView().findViewById<RecyclerView>(R.id.rv_data_list).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_data_list).layoutManager = LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false)
        // Whole-row taps on the horizontal list play that track; position indexes musicData.
        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {

                val intent = Intent(activity, MusicService::class.java)
                intent.putExtra(MusicService.MUSIC_SERVICE_COMMAND, MusicService.MUSIC_SERVICE_PLAY)
                // The track URL is Api.IMGURL plus the item's relative musicUrl; album images
                // below use the same prefix.
                intent.putExtra(MusicService.MUSIC_SERVICE_URL, Api.IMGURL + musicData[position].musicUrl)
                intent.putExtra(MusicService.MUSIC_SERVICE_LOCATION, position)

                activity!!.startService(intent)

                // The queue gets a copy of musicData's elements, so items appended to musicData
                // later are not in it until another tap refills it.
                currentPlayList.clear()
                currentPlayList.addAll(musicData)
                currentLocation = position

                val playerIntent = Intent(activity, MusicPlayerActivity::class.java)
                playerIntent.putExtra("bg", musicData[position].musicImg)
                playerIntent.putExtra("name", musicData[position].musicName)
                playerIntent.putExtra("position",position)
                // type marks the source list with the same code used to fetch it: "5" banner, "6"
                // horizontal list, "7" vertical list.
                playerIntent.putExtra("type","6")
                startActivity(playerIntent)

                //显示当前播放的音乐
                requireView().findViewById<ConstraintLayout>(R.id.cl_0).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_Name).text = musicData[position].musicName
                Glide.with(this@HelpSleepFragment).load(Api.IMGURL + musicData[position].albumImg).error(R.mipmap.img_natural_bg).into(requireView().findViewById<CircleImageView>(R.id.img_album))
                // Marks the play button as selected, the state the toggle in initData reads as
                // playing.
                requireView().findViewById<ImageButton>(R.id.ivBtn).isSelected = true
            }
        })

        requireView().findViewById<RecyclerView>(R.id.rv_data_list2).adapter = nAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_data_list2).layoutManager = LinearLayoutManager(context)

        // The vertical list uses a child-click listener, unlike the row-click listener above, so
        // only child views registered for clicks start playback.
        nAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {

                val intent = Intent(activity, MusicService::class.java)
                intent.putExtra(MusicService.MUSIC_SERVICE_COMMAND, MusicService.MUSIC_SERVICE_PLAY)
                intent.putExtra(MusicService.MUSIC_SERVICE_URL, Api.IMGURL + naturalMusicData[position].musicUrl)
                intent.putExtra(MusicService.MUSIC_SERVICE_LOCATION, position)

                activity!!.startService(intent)

                currentPlayList.clear()
                currentPlayList.addAll(naturalMusicData)
                currentLocation = position

                val playerIntent = Intent(activity, MusicPlayerActivity::class.java)
                // Unlike the banner and horizontal list, bg here is albumImg rather than musicImg.
                playerIntent.putExtra("bg", naturalMusicData[position].albumImg)
                playerIntent.putExtra("name", naturalMusicData[position].musicName)
                playerIntent.putExtra("position",position)
                playerIntent.putExtra("type","7")
                startActivity(playerIntent)

                //显示当前播放的音乐
                requireView().findViewById<ConstraintLayout>(R.id.cl_0).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_Name).text = naturalMusicData[position].musicName
                Glide.with(this@HelpSleepFragment).load(Api.IMGURL + naturalMusicData[position].albumImg).error(R.mipmap.img_natural_bg).into(requireView().findViewById<CircleImageView>(R.id.img_album))
                requireView().findViewById<ImageButton>(R.id.ivBtn).isSelected = true
            }
        })

    }

    private val path = Api.URL + "profile/upload/2021/04/28/60f436de6bcf3810f02da8a6b42af947.mp3"


    override fun initData() {
        // Starts MusicService with an intent carrying no command extra, before any button can send
        // one.
        val intent = Intent(activity, MusicService::class.java)
        activity!!.startService(intent)

        //播放/暂停
        requireView().findViewById<ImageButton>(R.id.ivBtn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // isSelected doubles as the playing flag: selected sends PAUSE and clears it,
                // unselected sends START and sets it.
                if (requireView().findViewById<ImageButton>(R.id.ivBtn).isSelected){
                    val intent = Intent(context, MusicService::class.java)
                    intent.putExtra(MusicService.MUSIC_SERVICE_COMMAND, MusicService.MUSIC_SERVICE_PAUSE)
                    activity!!.startService(intent)
                    requireView().findViewById<ImageButton>(R.id.ivBtn).isSelected = false
                }else{
                    val intent = Intent(context, MusicService::class.java)
                    intent.putExtra(MusicService.MUSIC_SERVICE_COMMAND, MusicService.MUSIC_SERVICE_START)
                    activity!!.startService(intent)
                    requireView().findViewById<ImageButton>(R.id.ivBtn).isSelected = true
                }
            }
        })

        //上一首播放
        requireView().findViewById<ImageButton>(R.id.ivBtn_Prev).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Wraps backwards: with a queue of 4 at index 0 the new index is 3, otherwise it
                // just decrements.
                if (currentLocation == 0){
                    currentLocation = currentPlayList.size - 1
                }else{
                    currentLocation -= 1
                }
                //显示当前播放的名称
                requireView().findViewById<TextView>(R.id.tv_Name).text = currentPlayList[currentLocation].musicName
                //显示当前播放的图片
                Glide.with(this@HelpSleepFragment).load(Api.IMGURL + currentPlayList[currentLocation].albumImg).error(R.mipmap.img_natural_bg).into(requireView().findViewById<CircleImageView>(R.id.img_album))

                // Sends PLAY with the new URL and index after the mini bar text and art are
                // updated; ivBtn's selected state is left as it was.
                val intent = Intent(context, MusicService::class.java)
                intent.putExtra(MusicService.MUSIC_SERVICE_COMMAND, MusicService.MUSIC_SERVICE_PLAY)
                intent.putExtra(MusicService.MUSIC_SERVICE_URL, Api.IMGURL + currentPlayList[currentLocation].musicUrl)
                intent.putExtra(MusicService.MUSIC_SERVICE_LOCATION, currentLocation)
                activity!!.startService(intent)
            }
        })

        //下一首播放
        requireView().findViewById<ImageButton>(R.id.ivBtn_Next).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // Wraps forwards: index 3 in a queue of 4 goes to 0, otherwise it just increments.
                if (currentLocation == currentPlayList.size-1){
                    currentLocation = 0
                }else{
                    currentLocation += 1
                }
                //显示当前播放的名称
                requireView().findViewById<TextView>(R.id.tv_Name).text = currentPlayList[currentLocation].musicName
                //显示当前播放的图片
                Glide.with(this@HelpSleepFragment).load(Api.IMGURL + currentPlayList[currentLocation].albumImg).error(R.mipmap.img_natural_bg).into(requireView().findViewById<CircleImageView>(R.id.img_album))

                val intent = Intent(context, MusicService::class.java)
                intent.putExtra(MusicService.MUSIC_SERVICE_COMMAND, MusicService.MUSIC_SERVICE_PLAY)
                intent.putExtra(MusicService.MUSIC_SERVICE_URL, Api.IMGURL + currentPlayList[currentLocation].musicUrl)
                intent.putExtra(MusicService.MUSIC_SERVICE_LOCATION, currentLocation)
                activity!!.startService(intent)
            }
        })

        // Three separate requests; setMusicList handles each answer according to its type code.
        presenter.getMusicList("5")
        presenter.getMusicList("6")
        presenter.getMusicList("7")


    }

    private var isPlaying: Boolean = false

    /**
     * Play queue shared by every click handler and the prev/next buttons; it is filled only by
     * copying one of the three source lists.
     */
    private var currentPlayList = ArrayList<MusicBean.DataBean>()
    /**
     * -1 until an item is tapped; after that, the index in currentPlayList of the track last sent
     * to the service.
     */
    private var currentLocation = -1

    override fun setMusicList(data: MusicBean, type: String) {
        // Null or empty responses are ignored, leaving every list and its view unchanged.
        if (data.postBeanList != null && data.postBeanList.size > 0) {

            // Type "5" appends to mDatas, so a repeat response adds to the banner rather than
            // replacing it, then a new adapter is built over the whole list.
            if (type.equals("5")){
                mDatas.addAll(data.postBeanList)
                val banner = requireView().findViewById<Banner<MusicBean.DataBean, ImageTitleAdapter>>(R.id.banner)
                banner.setAdapter(ImageTitleAdapter(mDatas))
                // The indicator, lifecycle observer and click listener are applied again on each
                // type "5" response; addBannerLifecycleObserver binds the banner to this
                // fragment's lifecycle.
                banner.setIndicator(RectangleIndicator(context))
                    .setIndicatorSelectedColor(ContextCompat.getColor(context!!, R.color.colorWhite))
                    .setIndicatorNormalColor(ContextCompat.getColor(context!!, R.color.colorWhite50))
                    .setIndicatorRadius(6).setIndicatorSpace(16).setIndicatorNormalWidth(20).setIndicatorSelectedWidth(50)
                    .setIndicatorHeight(8).setIndicatorMargins(IndicatorConfig.Margins(0, 0, 0, 60))
                    .addBannerLifecycleObserver(this).setOnBannerListener(object : OnBannerListener<Any?> {
                        override fun OnBannerClick(data: Any?, position: Int) {

                            val intent = Intent(activity, MusicService::class.java)
                            intent.putExtra(MusicService.MUSIC_SERVICE_COMMAND, MusicService.MUSIC_SERVICE_PLAY)
                            // position indexes mDatas, the list the banner's adapter was just
                            // built from.
                            intent.putExtra(MusicService.MUSIC_SERVICE_URL, Api.IMGURL + mDatas[position].musicUrl)
                            intent.putExtra(MusicService.MUSIC_SERVICE_LOCATION, position)
                            activity!!.startService(intent)

                            currentPlayList.clear()
                            currentPlayList.addAll(mDatas)
                            currentLocation = position

                            val playerIntent = Intent(activity, MusicPlayerActivity::class.java)
                            playerIntent.putExtra("bg", mDatas[position].musicImg)
                            playerIntent.putExtra("name", mDatas[position].musicName)
                            playerIntent.putExtra("position",position)
                            playerIntent.putExtra("type","5")
                            startActivity(playerIntent)

                            //显示当前播放的音乐
                            requireView().findViewById<ConstraintLayout>(R.id.cl_0).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_Name).text = mDatas[position].musicName
                            Glide.with(this@HelpSleepFragment).load(Api.IMGURL + mDatas[position].albumImg).error(R.mipmap.img_natural_bg).into(requireView().findViewById<CircleImageView>(R.id.img_album))
                            requireView().findViewById<ImageButton>(R.id.ivBtn).isSelected = true
                        }
                    })
            }

            // Only "6" and "7" form an else-if chain; "5" is handled by its own if above, and any
            // other type code changes nothing.
            if (type.equals("6")){
                musicData.addAll(data.postBeanList)
                mAdapter.notifyDataSetChanged()
            }else if (type.equals("7")){
                naturalMusicData.addAll(data.postBeanList)
                nAdapter.notifyDataSetChanged()
                // Shows the item count, e.g. 12 items gives "共12款".
                requireView().findViewById<TextView>(R.id.tv_size).text = "共"+naturalMusicData.size+"款"
            }
        }
    }
}
