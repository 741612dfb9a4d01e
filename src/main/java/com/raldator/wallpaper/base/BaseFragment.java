/*
 * Gives every fragment the same lifecycle. onCreateView inflates getLayoutId() without attaching
 * it, and onViewCreated binds the ButterKnife fields on that view before it calls initView, so
 * subclasses can use bound fields and requireView() there. addClick needs the view to exist.
 * onDestroyView unregisters the EventBus subscriber and unbinds, so each new view of the same
 * fragment starts with no bindings or subscriber.
 */
package com.raldator.wallpaper.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the tab and tool fragments: layout and ButterKnife binding, clicks and EventBus, as in
 * BaseActivity.
 */
public abstract class BaseFragment extends Fragment {
    private Unbinder unbinder;
    /**
     * The wrapper registered with the default EventBus. It is kept so that the same object can be
     * unregistered, and it is null while none is registered.
     */
    private Object eventBusSubscriber;

    protected abstract int getLayoutId();

    protected abstract void initView(Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes before initView so that fields are already set when the subclass's setup
        // reads them.
        unbinder = ButterKnife.bind(this, view);
        initView(savedInstanceState);
    }

    /**
     * Each id is looked up in the fragment's view, so this throws if called before onViewCreated
     * or after onDestroyView. Ids missing from the layout are skipped silently.
     */
    public void addClick(int[] ids, View.OnClickListener listener) {
        for (int id : ids) {
            View view = requireView().findViewById(id);
            if (view != null) view.setOnClickListener(listener);
        }
    }

    public static boolean isFastClick() {
        return BaseActivity.isFastClick();
    }

    /**
     * Meant to be called once per view, because onDestroyView unregisters only the subscriber held
     * in the field.
     */
    public void createEventBus(BaseActivity.OnEventBusListener listener) {
        eventBusSubscriber = new BaseActivity.EventBusSubscriber(listener);
        EventBus.getDefault().register(eventBusSubscriber);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (eventBusSubscriber != null) {
            EventBus.getDefault().unregister(eventBusSubscriber);
            eventBusSubscriber = null;
        }
        // The Unbinder sets the bound fields back to null. A second unbind of the same binding
        // throws, and onViewCreated makes a new one for the next view.
        if (unbinder != null) unbinder.unbind();
    }
}
