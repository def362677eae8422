package zzw.library.base;

/** Marker for the views of the contracts. */
public interface BaseMvpView {
}
