/*
 * A plain data holder for one batch run: a list of URI strings, a list of booleans, two strings
 * for the resize profile and its value, and a ProcessStatus. Nothing here reads or checks these
 * values. The constructor and setters keep the lists passed in, not copies, so later changes by
 * the caller show through the getters.
 */
package com.example.photoresizer.activity;

import java.util.ArrayList;

public class BatchProcess {

    ArrayList<String> mUriArr;
    ArrayList<Boolean> mboolean;
    private String resizeProfile;
    private String valueResize;
    private ProcessStatus processStatus;


    public BatchProcess() {
    }

    public BatchProcess(ProcessStatus processStatus, ArrayList<String> mUriArr, ArrayList<Boolean> mboolean, String resizeProfile, String valueResize) {
        this.processStatus = processStatus;
        this.mUriArr = mUriArr;
        this.mboolean = mboolean;
        this.resizeProfile = resizeProfile;
        this.valueResize = valueResize;
    }


    public ArrayList<String> getmUriArr() {
        return mUriArr;
    }

    public void setmUriArr(ArrayList<String> mUriArr) {
        this.mUriArr = mUriArr;
    }

    public ArrayList<Boolean> getMboolean() {
        return mboolean;
    }

    public void setMboolean(ArrayList<Boolean> mboolean) {
        this.mboolean = mboolean;
    }

    public String getResizeProfile() {
        return resizeProfile;
    }

    public void setResizeProfile(String resizeProfile) {
        this.resizeProfile = resizeProfile;
    }

    public String getValueResize() {
        return valueResize;
    }

    public void setValueResize(String valueResize) {
        this.valueResize = valueResize;
    }

    public ProcessStatus getProcessStatus() {
        return processStatus;
    }

    public void setProcessStatus(ProcessStatus processStatus) {
        this.processStatus = processStatus;
    }

    /**
     * Four states declared in the order START, RUNNING, COMPLETED, VIEW; nothing in this class
     * moves a batch from one state to another.
     */
    public enum ProcessStatus {
        START, RUNNING, COMPLETED, VIEW;
    }

}
