/*
 * Loads the lists behind three registration pickers, area, school and grade/class, for a host
 * BaseActivity, and shows each in a PickerDialog2 that reports the choice through a CallBack2.
 * Each public onClick method fetches from UserService behind the activity's loading indicator,
 * stores the response in a field, then calls its private show method. Area and class data are kept
 * after the first success, while schools are fetched again on every call. Every subscription goes
 * into the CompositeDisposable passed in, so the caller owns disposal. Each dialog is built on
 * first use and reused afterwards.
 */
package com.hq.tutor.activity.login;

import com.hq.tutor.activity.BaseActivity;
import com.hq.tutor.common.CallBack2;
import com.hq.tutor.network.ApiException;
import com.hq.tutor.network.ResponseTransformer;
import com.hq.tutor.network.RetrofitServiceManager;
import com.hq.tutor.network.SchedulerProvider;
import com.hq.tutor.network.user.GradeClassResponse;
import com.hq.tutor.network.user.ProvinceResponseNew;
import com.hq.tutor.network.user.UserService;
import com.hq.tutor.util.ToastUtil;
import com.hq.tutor.view.pickerview2.PickerDialog2;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class RegisterInputHelper {
    private BaseActivity activity;
    private CompositeDisposable mDisposable;


    /**
     * The activity supplies the loading indicator and the fragment manager for the dialogs. The
     * disposable container receives every request made here.
     */
    public RegisterInputHelper(BaseActivity activity, CompositeDisposable mDisposable) {
        this.activity = activity;
        this.mDisposable = mDisposable;
    }


    /**
     * Set only by a successful area request. Once it is set, onClickArea skips the network and
     * shows the cached data.
     */
    private ProvinceResponseNew mProvinceResponseNew;
    private PickerDialog2 mAreaDialg;

    /**
     * Fetches the area tree on the first call, or after an earlier failure, then shows the
     * three-column picker. On later calls it goes straight to the picker.
     */
    public void onClickArea(CallBack2<ProvinceResponseNew.Item> callBack) {

        if (mProvinceResponseNew == null) {
            activity.showLoading();
            Disposable disposable = RetrofitServiceManager.getInstance()
                    .create(UserService.class)
                    .onGetProvinceNew("352","1")
                    .compose(ResponseTransformer.<ProvinceResponseNew>handleResult())
                    .compose(SchedulerProvider.getInstance().<ProvinceResponseNew>applySchedulers())
                    .subscribe(new Consumer<ProvinceResponseNew>() {
                        @Override
                        public void accept(ProvinceResponseNew provinceResponse) {
                            activity.hideLoading();
                            // Must be stored before showProvincesNew runs, because that method
                            // reads the field directly.
                            mProvinceResponseNew = provinceResponse;

                            showProvincesNew(callBack);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            activity.hideLoading();
                            // Errors that are not ApiException only hide the loading indicator,
                            // with no message shown.
                            if (throwable instanceof ApiException) {
                                ToastUtil.apiException((ApiException) throwable);
                            }
                        }
                    });
            mDisposable.add(disposable);
        } else {
            showProvincesNew(callBack);
        }
    }

    private void showProvincesNew(final CallBack2<ProvinceResponseNew.Item> callBack) {

        // The first column always holds this single fixed item, whose id 352 is the same value
        // passed to the school request.
        ArrayList<ProvinceResponseNew.Item> Items = new ArrayList<>();
        ProvinceResponseNew.Item item = new ProvinceResponseNew.Item();
        item.id = 352;
        item.name = "内蒙古自治区";
        Items.add(item);

        ArrayList<ProvinceResponseNew.Item> city = new ArrayList<>();
        // The third column starts with the children of the first entry. An empty list or a null
        // _child leaves that column empty instead of throwing.
        if (mProvinceResponseNew.lists.size() > 0 &&
                mProvinceResponseNew.lists.get(0)._child != null) {

            city.addAll(mProvinceResponseNew.lists.get(0)._child);

        }
        // The dialog and its listener are built only once. Later calls reuse the callBack from the
        // first call, and the lists set below stay the same.
        if (mAreaDialg == null) {
            mAreaDialg = new PickerDialog2("省/市/区", new PickerDialog2.SelectListener() {
                @Override
                public void onSelect(int option1, int option2,int option3) {
                    // option1 is ignored because the first column has one item. For example,
                    // option2 = 2 and option3 = 0 report lists.get(2) and
                    // lists.get(2)._child.get(0).
                    ProvinceResponseNew.Item province = mProvinceResponseNew.lists.get(option2);
                    callBack.onSuc(province, province._child.get(option3));
                }

                @Override
                public void onCancel() {
                }
            });
            mAreaDialg.setPicker(Items, mProvinceResponseNew.lists, city);
        }
        mAreaDialg.showDialog(mAreaDialg, activity.getSupportFragmentManager());
    }

    private PickerDialog2 mSchoolDialg;
    private ProvinceResponseNew mSchoolResponse;

    /**
     * A cId of -1 means no area has been picked yet, so nothing is requested. aId is passed
     * through unchanged to the request.
     */
    public void onClickSchool(int cId, int aId, boolean isHide, final CallBack2<ProvinceResponseNew.Item> callBack) {
        if (cId == -1) {
            ToastUtil.show("请先选地区");
            return;
        }
        activity.showLoading();
        Disposable disposable = RetrofitServiceManager.getInstance()
                .create(UserService.class)
                .onGetSchoolByArea(352, cId, aId)
                .compose(ResponseTransformer.<ProvinceResponseNew>handleResult())
                .compose(SchedulerProvider.getInstance().<ProvinceResponseNew>applySchedulers())
                .subscribe(new Consumer<ProvinceResponseNew>() {
                    @Override
                    public void accept(ProvinceResponseNew provinceResponse) {
                        activity.hideLoading();
                        // An empty or null list shows a toast and leaves mSchoolResponse at its
                        // previous value, so no dialog opens.
                        if (provinceResponse.lists == null || provinceResponse.lists.size() == 0) {
                            ToastUtil.show("该地区目前暂无学校");
                            return;
                        }
                        mSchoolResponse = provinceResponse;
                        showSchoolNew(isHide, callBack);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        activity.hideLoading();
                        if (throwable instanceof ApiException) {
                            ToastUtil.apiException((ApiException) throwable);
                        }
                    }
                });
        mDisposable.add(disposable);
    }

    private void showSchoolNew(boolean isHide, final CallBack2<ProvinceResponseNew.Item> callBack) {
        // The dialog is reused, so a callBack from an earlier call stays bound to it.
        if (mSchoolDialg == null) {
            mSchoolDialg = new PickerDialog2("学校", new PickerDialog2.SelectListener() {
                @Override
                public void onSelect(int option1, int option2, int option3) {
                    // Only option1 is used, since the school picker has a single column.
                    callBack.onSuc(mSchoolResponse.lists.get(option1));
                }

                @Override
                public void onCancel() {
                    // Cancelling reports onFail(null). The area and class pickers do nothing on
                    // cancel.
                    callBack.onFail(null);
                }
            });
        }
        // These settings are applied only when isHide is true and are never reset. Once set, they
        // stay in force for later calls with isHide false.
        if (isHide) {
            mSchoolDialg.setCancelable(false);
            mSchoolDialg.isHideCancel(isHide);
        }

        // Unlike the area and class pickers, the list is set again on every show, so the latest
        // school response is displayed.
        mSchoolDialg.setPicker(mSchoolResponse.lists, null, null);
        mSchoolDialg.showDialog(mSchoolDialg, activity.getSupportFragmentManager());
    }

    private PickerDialog2           mClassDialog;
    /**
     * The raw grade/class response. It is fetched again while it is null or empty.
     */
    private List<GradeClassResponse> mClassList;

    public void onClickClass(final CallBack2<ProvinceResponseNew.Item> callBack) {
        if (mClassList == null || mClassList.size() == 0) {
            activity.showLoading();
            Disposable disposable = RetrofitServiceManager.getInstance()
                    .create(UserService.class)
                    .onGetGradeClass()
                    .compose(ResponseTransformer.<List<GradeClassResponse>>handleResult())
                    .compose(SchedulerProvider.getInstance().<List<GradeClassResponse>>applySchedulers())
                    .subscribe(new Consumer<List<GradeClassResponse>>() {
                        @Override
                        public void accept(List<GradeClassResponse> classResponses) {
                            activity.hideLoading();
                            mClassList = classResponses;
                            // doClassData has to fill gradeGroupList and gradeList before
                            // showClassNew reads them.
                            doClassData();

                            showClassNew(callBack);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            activity.hideLoading();
                            if (throwable instanceof ApiException) {
                                ToastUtil.apiException((ApiException) throwable);
                            }
                        }
                    });
            mDisposable.add(disposable);
        } else {
            showClassNew(callBack);
        }

    }

    /**
     * gradeGroupList holds one item per top-level group, each with its grades in _child. gradeList
     * holds the same grade items flattened across all groups, each with its classes in _child.
     */
    ArrayList<ProvinceResponseNew.Item> gradeGroupList = new ArrayList<>();
    ArrayList<ProvinceResponseNew.Item> gradeList = new ArrayList<>();

    private void showClassNew(final CallBack2<ProvinceResponseNew.Item> callBack) {
        // With no grades there is nothing to pick, as with an area without schools.
        if (gradeList.isEmpty()) {
            ToastUtil.show("目前暂无年级班级");
            return;
        }
        if (mClassDialog == null) {
            mClassDialog = new PickerDialog2("年级班级", new PickerDialog2.SelectListener() {
                @Override
                public void onSelect(int option1, int option2, int option3) {
                    // option2 indexes the flat gradeList, not the picked group's own grade list.
                    // option3 indexes that grade's classes.
                    callBack.onSuc(gradeGroupList.get(option1), gradeList.get(option2), gradeList.get(option2)._child.get(option3));
                }

                @Override
                public void onCancel() {
                }
            });
            // The third column starts with the classes of the first grade. The isEmpty check above
            // keeps get(0) in range.
            mClassDialog.setPicker(gradeGroupList, gradeList, gradeList.get(0)._child);
        }
        mClassDialog.showDialog(mClassDialog, activity.getSupportFragmentManager());
    }

    /**
     * Turns the response into picker items and appends them to the two lists. For example, two
     * groups with 3 and 2 grades add 2 items to gradeGroupList and 5 to gradeList. It appends
     * without clearing, and its only call comes right after a fetch.
     */
    private void doClassData() {
        if (mClassList != null && mClassList.size() > 0) {
            for (GradeClassResponse gradeClassResponse : mClassList) {
                ProvinceResponseNew.Item item = new ProvinceResponseNew.Item();
                item.name = gradeClassResponse.text;
                ArrayList<ProvinceResponseNew.Item> items = new ArrayList<>();
                for (GradeClassResponse.Children child : gradeClassResponse.children) {
                    ProvinceResponseNew.Item grade = new ProvinceResponseNew.Item();
                    grade.name = child.text;
                    items.add(grade);

                    ArrayList<ProvinceResponseNew.Item> classes = new ArrayList<>();
                    for (GradeClassResponse.Children class_ : child.children) {
                        ProvinceResponseNew.Item class_item = new ProvinceResponseNew.Item();
                        class_item.name = class_.text;
                        classes.add(class_item);
                    }

                    // Each grade keeps its classes so the selection listener can find them by
                    // option3.
                    grade._child = classes;

                    gradeList.add(grade);
                }
                item._child = items;

                gradeGroupList.add(item);
            }
        }
    }
}
