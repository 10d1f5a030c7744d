package com.quanorix.emsw.main;

/**
 * Type of a main menu entry: a normal item or one of the status headers.
 */
public enum HeaderType 
{
  GreenHeader,
  OrangeHeader,
  RedHeader,
  /**
   * NonHeader is the only type drawn as an icon row; all others are banners.
   */
  NonHeader,
  NotActivatedHeader,
  ActivationWillExpireHeader,
  ActivationTrialWillExpireHeader,
  ActivationExpiredHeader,
  ActivationTrialExpiredHeader
}
