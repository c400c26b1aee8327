/*
 * Plain data holder whose public string fields are set and read directly.
 */
package syvonor.imagedownloader.model;

public class GoogleSearchApiResponse {

  public String id;
  public String ity;
  public String oh;
  public String ou;
  public String ow;
  public String pt;
  public String ru;
  public String tu;


}
