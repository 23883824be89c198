/*
 * Names the analytics events and gives each one a fixed integer code, from 100002 to 100042 with
 * 100016 unused. value() returns that code, which callers pass to the analytics helper as the
 * event id.
 */
package com.gardavex.data;

/**
 * 统计策略类
 */
public enum StatisticAction {
    Login(100002),
    ClickPlus(100003),
    HowToDo(100004),
    PushImage(100005),
    PushMusic(100006),
    PushVideo(100007),
    PushFile(100008),
    PushText(100009),
    ReceiveImage(100010),
    ReceiveMusic(100011),
    ReceiveVideo(100012),
    ReceiveFile(100013),
    ReceiveText(100014),
    PushMirror(100015),
    Retry(100017),
    RecordBar(100018),
    Transmit(100019),
    Share(100020),
    More(100021),
    Filter(100022),
    DeleteRecord(100023),
    CheckUpdate(100024),
    Feedback(100025),
    Setting(100026),
    About(100027),
    SearchRecord(100028),
    SelectDevice(100029),
    CloseAutoDownload(100030),
    CloseOnlyWifiDownload(100031),
    CloseReceivedNotify(100032),
    CloseDeleteRecordNotify(100033),
    SettingToneTip(100034),
    SettingShakeTip(100035),
    ClosePushMirror(100036),
    SettingAllowApps(100037),
    SettingRestore(100038),
    SettingCloseAll(100039),
    SubmitFeedback(100040),
    Help(100041),
    RefreshRecord(100042);
    
    /**
     * Set once by the constructor and never changed, so each constant's code is fixed.
     */
    private int _value;

    private StatisticAction(int value) {
        _value = value;
    }

    public int value() {
        return _value;
    }
}
