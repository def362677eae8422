package zzw.library.base;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.disposables.CompositeDisposable;

/** A presenter bound to its view while the screen lives; its requests end with the screen. */
public abstract class BaseMvpPresenter<V> {

    protected V mView;
    protected CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mCompositeDisposable.dispose();
        mView = null;
    }

    /** Creates the presenter named by the type argument that owner's class gives to base. */
    @SuppressWarnings("unchecked")
    static <P> P create(Object owner, Class<?> base) {
        Class<?> cls = owner.getClass();
        while (cls.getSuperclass() != base) cls = cls.getSuperclass();
        Type arg = ((ParameterizedType) cls.getGenericSuperclass()).getActualTypeArguments()[0];
        if (arg instanceof ParameterizedType) arg = ((ParameterizedType) arg).getRawType();
        try {
            return (P) ((Class<?>) arg).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create presenter " + arg, e);
        }
    }
}
