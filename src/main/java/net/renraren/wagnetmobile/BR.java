/*
 * Gives each bindable property name a fixed int id from 0 to 14, with _all as 0. The InnerBrLookup
 * table in DataBinderMapperImpl maps the same ids back to these names, so the two lists must
 * change together.
 */
package net.renraren.wagnetmobile;

public class BR {
  public static final int _all = 0;

  public static final int alertProfile = 1;

  public static final int alerts = 2;

  public static final int bottosheetData = 3;

  public static final int carrier = 4;

  public static final int contact = 5;

  public static final int headerTitle = 6;

  public static final int isFirstScreen = 7;

  public static final int isLastScreen = 8;

  public static final int item = 9;

  public static final int message = 10;

  public static final int pageCount = 11;

  public static final int sisFavorite = 12;

  public static final int userItemClick = 13;

  public static final int viewModel = 14;
}
