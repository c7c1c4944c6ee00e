package com.quarovia.ipsmap.base;

import com.quarovia.location.ipsmap.utils.IpsException;

/**
 * What every view of a presenter offers: a way to report a failure.
 */
public interface IBaseView {

    void handleThrowable(IpsException e);

}
