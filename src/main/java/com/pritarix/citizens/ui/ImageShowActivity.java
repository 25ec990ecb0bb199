/*
 * Full-screen image viewer that reads an array of image file names and a start index from the
 * launching intent, then pages through them in a ViewPager. Each page is an ImageView built on
 * demand by the inner adapter and filled by Glide from the download base URL plus the file name.
 * Tapping an image or the back arrow closes the screen. The adapter reads the paths field, so
 * paths has to be set before the adapter is attached.
 */
package com.pritarix.citizens.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pritarix.citizens.R;
import com.pritarix.citizens.base.BaseActivity;
import com.pritarix.citizens.config.Constans;
import com.pritarix.citizens.custom.HeaderLayout;

/**
 * 查看大图：extras "path"（图片文件名数组）和 "position"（起始位置），点击图片关闭
 */
public class ImageShowActivity extends BaseActivity {
    private HeaderLayout mTitleBar;
    private ViewPager vp_image;
    private String[] paths;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_image_show);
    }

    @Override
    public void initView() {
        mTitleBar = (HeaderLayout) findViewById(R.id.titleBar);
        vp_image = (ViewPager) findViewById(R.id.vp_image);
    }

    @Override
    public void initController() {
        mTitleBar.setTitleBar("查看图片", R.drawable.back_icon);
        // Assigned before setAdapter because getCount reads paths.length.
        paths = getIntent().getStringArrayExtra("path");
        vp_image.setAdapter(new ImagePagerAdapter());
        // The index defaults to 0. For example, position 2 opens directly on the third image.
        vp_image.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    @Override
    public void initListener() {
        mTitleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Creates one ImageView per position in instantiateItem and removes it in destroyItem. The
     * view itself is the key object, which is why isViewFromObject compares by identity.
     */
    class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return paths.length;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImageShowActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The address is the download base, a slash, then the file name. For example, a name
            // a.jpg becomes base + "/a.jpg".
            Glide.with(ImageShowActivity.this)
                    .load(Constans.URL_DOWN_IMGS + "/" + paths[position])
                    .into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The pager shows only views the adapter adds to the container, so this add is
            // required.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
