package com.zalsavo.freeIptv;

import androidx.databinding.BindingBuildInfo;

/**
 * Empty class carrying the BindingBuildInfo annotation. It has no members.
 */
@BindingBuildInfo
public class DataBound {
}
