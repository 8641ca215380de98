/*
 * Shows one or more images in a swipeable ViewPager, with zoom provided by TouchImageView.
 * onCreate reads the launch intent and picks one of two paths: a single ApiItem shown through
 * CustomPagerAdapter, or a MagazineItem whose allImages list becomes one page per URL through
 * MagazinePagerAdapter. Each adapter inflates one slider page per position, starts an asynchronous
 * Picasso load into it, and uses the inflated view itself as the page key. It removes that same
 * view again when the pager destroys the page.
 */
package com.renronor.mol.activities

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.renronor.mol.R
import com.renronor.mol.classes.Actions
import com.renronor.mol.classes.TouchImageView
import com.renronor.mol.models.ApiItem
import com.renronor.mol.models.MagazineItem
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class ImageSliderActivity : AppCompatActivity() {
    private lateinit var imagesAdapter: CustomPagerAdapter
    private lateinit var imagesViewPager: ViewPager
    private lateinit var magazineImagesAdapter: MagazinePagerAdapter
    private var position:Int = 0
    private val mediaItems = ArrayList<ApiItem>()
    private var apiItem: ApiItem = ApiItem()
    private var magazineItem: MagazineItem = MagazineItem()

    private fun setData(isMagazine:Boolean) {
        // The item is added on both paths, but only CustomPagerAdapter reads mediaItems; with an
        // ApiItem this gives exactly one page, so the start position matters only for magazines.
        mediaItems.add(apiItem)
        imagesViewPager = findViewById(R.id.Viewpager)
        if (isMagazine){
            magazineImagesAdapter = MagazinePagerAdapter(this, magazineItem)
            imagesViewPager.adapter = magazineImagesAdapter
        }else{
            imagesAdapter = CustomPagerAdapter(this, mediaItems)
            imagesViewPager.adapter = imagesAdapter
        }
        imagesViewPager.currentItem = position

    }

    /**
     * Takes a View so it fits the click-handler signature; it just finishes the activity.
     */
    fun close(v: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Actions.handleCrashes(this)
        setContentView(R.layout.activity_images_slider)
        // Defaults to page 0 when the caller passes no "position" extra.
        position = if (intent!!.hasExtra("position")){
            intent!!.extras!!.getInt("position")
        }else{
            0
        }

        // "apiItem" wins when both extras are present; with neither, no adapter is set and the
        // pager stays empty.
        if (intent!!.hasExtra("apiItem")) {
            apiItem = intent!!.extras!!.getParcelable("apiItem")!!
            setData(false)
        } else if (intent!!.hasExtra("magazineItem")){
            magazineItem = intent!!.extras!!.getParcelable("magazineItem")!!
            setData(true)
        }
    }


    class CustomPagerAdapter(
        private val context: Context,
        private val mediaItems : ArrayList<ApiItem>
    ) : PagerAdapter() {

        private val mLayoutInflater: LayoutInflater = context.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
        internal var caption = ""

        override fun getCount(): Int {
            return mediaItems.size
        }

        /**
         * instantiateItem returns the inflated page view as the key, so identity comparison is
         * enough; the cast throws if the layout root is not a FrameLayout.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object` as FrameLayout
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Inflated without attaching so the view is added to the container exactly once,
            // below.
            val itemView = mLayoutInflater.inflate(R.layout.item_image_slider, container, false)
            val imgVw = itemView.findViewById<TouchImageView>(R.id.image)
            val title = itemView.findViewById<TextView>(R.id.tvTitle)
            val item = mediaItems[position]
            title.text = item.title
            try {
                // An empty URL skips loading and leaves the page showing only its title.
                if (item.imageUrl.isNotEmpty()) {
                    // The gray placeholder shows while Picasso loads; load errors reach the empty
                    // onError and are not reported.
                    Picasso.get()
                        .load(item.imageUrl)
                        .placeholder(android.R.color.darker_gray)
                        .into(imgVw, object : Callback {
                            override fun onSuccess() {
                            }

                            override fun onError(e: Exception?) {
                            }
                        })
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            container.addView(itemView)

            return itemView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Removes the same view that instantiateItem added and returned for this position.
            container.removeView(`object` as FrameLayout)
        }
    }

    class MagazinePagerAdapter(
        private val context: Context,
        private val magazineItem: MagazineItem,
    ) : PagerAdapter() {

        private val mLayoutInflater: LayoutInflater =
            context.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getCount(): Int {
            // One page per image URL; an empty list gives an empty pager.
            return magazineItem.allImages.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object` as FrameLayout
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val itemView = mLayoutInflater.inflate(R.layout.item_image_slider, container, false)
            val imgVw = itemView.findViewById<TouchImageView>(R.id.image)
            val title = itemView.findViewById<TextView>(R.id.tvTitle)
            // Every page shows the same magazine title; only the image changes.
            title.text = magazineItem.title
            // A failed lookup yields an empty URL, so the page is still created without an image
            // instead of crashing.
            val url = try {
                magazineItem.allImages[position]
            }catch (e:Exception){
                e.printStackTrace()
                ""
            }
            try {
                if (url.isNotEmpty()) {
                    Picasso.get()
                        .load(url)
                        .placeholder(android.R.color.darker_gray)
                        .into(imgVw, object : Callback {
                            override fun onSuccess() {
                            }

                            override fun onError(e: Exception?) {
                            }
                        })
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            container.addView(itemView)

            return itemView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as FrameLayout)
        }
    }
}
