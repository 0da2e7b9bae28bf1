package com.duowan.lolvideo.ui.nv.fragment;

import com.duowan.lolvideo.ui.NewPlayPageActivity;

/**
 * 片段播放页：即NewPlayPageActivity，以播放入口使用的名字出现
 */
public class NewPlayerFragmentActivity extends NewPlayPageActivity {
}
