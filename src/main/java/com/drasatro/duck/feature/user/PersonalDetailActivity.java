/*
 * Shows one PersonalInfo profile that arrives in the launching Intent. show() stores it as a
 * Serializable extra under "info", and initView reads it back to fill the title, scene, detail,
 * collect and target texts and an optional avatar. The activity closes itself if no profile
 * arrives. initData does nothing.
 */
package com.drasatro.duck.feature.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drasatro.duck.R;
import com.drasatro.duck.base.BaseActivity2;

import de.hdodenhof.circleimageview.CircleImageView;

public class PersonalDetailActivity extends BaseActivity2 implements View.OnClickListener {

    private CircleImageView mImageAvatar;
    private TextView mTextTitle;
    private TextView mTextScene;
    private TextView mTextDetail;
    private TextView mTextCollect;
    private TextView mTextTarget;

    private PersonalInfo mPersonalInfo;

    public static void show(Context context, PersonalInfo personalInfo) {
        Intent intent = new Intent(context, PersonalDetailActivity.class);
        // This key must match the one getSerializableExtra reads in initView.
        intent.putExtra("info", personalInfo);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_detail;
    }

    @Override
    protected void initView() {
        mPersonalInfo = (PersonalInfo) getIntent().getSerializableExtra("info");
        // Returning here skips the view lookups and text binding, so no getter is called on a null
        // profile.
        if (mPersonalInfo == null) {
            finish();
            return;
        }
        mImageAvatar = findViewById(R.id.iv_avatar);
        mTextTitle = findViewById(R.id.tv_title);
        mTextScene = findViewById(R.id.tv_scene);
        mTextDetail = findViewById(R.id.tv_detail);
        mTextCollect = findViewById(R.id.tv_collect);
        mTextTarget = findViewById(R.id.tv_target);

        mTextTitle.setText(mPersonalInfo.getName());
        mTextCollect.setText(mPersonalInfo.getCollect());
        mTextDetail.setText(mPersonalInfo.getDetail());
        mTextScene.setText(mPersonalInfo.getScene());
        mTextTarget.setText(mPersonalInfo.getTarget());

        // A null or empty avatar URL hides the image completely. Otherwise Glide decodes the URL
        // as a bitmap, with the load tied to this activity.
        if (TextUtils.isEmpty(mPersonalInfo.getAvatar())) {
            mImageAvatar.setVisibility(View.GONE);
        } else {
            mImageAvatar.setVisibility(View.VISIBLE);
            Glide.with(this).asBitmap().load(mPersonalInfo.getAvatar()).into(mImageAvatar);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View view) {
        // Only the back view closes the screen; clicks with any other id are ignored.
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }
}
