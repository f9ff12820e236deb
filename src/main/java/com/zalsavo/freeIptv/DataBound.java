package com.zalsavo.freeIptv;

import androidx.databinding.e_2;

/**
 * Empty class carrying the e_2 annotation. It has no members.
 */
@e_2
public class DataBound {
}
