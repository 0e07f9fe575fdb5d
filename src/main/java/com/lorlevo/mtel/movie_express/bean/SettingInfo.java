/*
 * Serializable settings holder whose defaults are: wall posting on, start position 0, metaio login
 * off.
 */
package com.lorlevo.mtel.movie_express.bean;

import com.evnevo.AndroidApp._AbstractDataSet;

import java.io.Serializable;

public class SettingInfo
    extends _AbstractDataSet
    implements Serializable {
  public boolean bnpostwall=true;
  public int intstartposition=0;
  public boolean bnmetaiologin=false;
}
