package com.duowan.lolvideo.handle;

public class BroadcastExit extends com.duowan.lolvideo.ov.handle.BroadcastExit {
}
