/*
 * Holds fixed int id arrays, one per numbered group, and int constants that give positions inside
 * those arrays. A constant named styleableGroupNAttrK has the value K and is an index into
 * styleableGroupNAttrs; every such value is below the length of that array. Each array lists its
 * ids in ascending numeric order, and one id can sit at a different position in different arrays,
 * so a position taken from one group must not be used on another group's array. No methods or
 * state are defined here, only constants that other code reads.
 */
package app.resource.ids;

/**
 * Attribute id arrays and the positions of single attributes within them.
 */
public final class StyleableIds {

  /**
   * All the index constants are compile-time constants, so Java copies their values into each
   * class that reads them; code that uses them must be recompiled after a value changes. The
   * declarations are interleaved across groups rather than grouped, so search for a constant by
   * its full name. Here position 5 of group 4 selects 2130969069.
   */
  public static final int styleableGroup4Attr5 = 5;
  /**
   * Position 31 of the 42-entry group 6 array selects 2130968808, the last of the run that starts
   * at position 7 with 2130968770.
   */
  public static final int styleableGroup6Attr31 = 31;
  /**
   * Group 15's array has a single element, so position 0 is its only valid index and selects
   * 16843296.
   */
  public static final int styleableGroup15Attr0 = 0;
  public static final int styleableGroup22Attr0 = 0;
  public static final int styleableGroup31Attr0 = 0;
  /**
   * Position 12 in group 35 selects 2130969002, the first of that array's ids above 2,000,000,000;
   * positions 0 to 11 hold the smaller ids.
   */
  public static final int styleableGroup35Attr12 = 12;
  /**
   * Position 47 of group 37's 63-entry array selects 2130969317.
   */
  public static final int styleableGroup37Attr47 = 47;
  public static final int styleableGroup4Attr6 = 6;
  public static final int styleableGroup6Attr32 = 32;
  public static final int styleableGroup22Attr1 = 1;
  public static final int styleableGroup31Attr1 = 1;
  public static final int styleableGroup35Attr14 = 14;
  public static final int styleableGroup37Attr48 = 48;
  public static final int styleableGroup4Attr7 = 7;
  public static final int styleableGroup6Attr33 = 33;
  /**
   * Position 0 of group 16 selects 16842964. The same id is also at position 0 of groups 1 and 26,
   * so in those three arrays the three position-0 constants happen to match.
   */
  public static final int styleableGroup16Attr0 = 0;
  public static final int styleableGroup31Attr2 = 2;
  public static final int styleableGroup37Attr49 = 49;
  public static final int styleableGroup4Attr8 = 8;
  public static final int styleableGroup6Attr34 = 34;
  public static final int styleableGroup16Attr1 = 1;
  public static final int styleableGroup23Attr0 = 0;
  public static final int styleableGroup31Attr3 = 3;
  public static final int styleableGroup36Attr0 = 0;
  public static final int styleableGroup37Attr50 = 50;
  public static final int styleableGroup4Attr9 = 9;
  public static final int styleableGroup6Attr35 = 35;
  public static final int styleableGroup16Attr2 = 2;
  public static final int styleableGroup23Attr1 = 1;
  public static final int styleableGroup31Attr4 = 4;
  public static final int styleableGroup37Attr51 = 51;
  public static final int styleableGroup4Attr10 = 10;
  public static final int styleableGroup6Attr36 = 36;
  public static final int styleableGroup16Attr3 = 3;
  public static final int styleableGroup23Attr2 = 2;
  public static final int styleableGroup31Attr5 = 5;
  /**
   * Position 0 of group 37 selects 16842766, the smallest id in that array, because of the
   * ascending order.
   */
  public static final int styleableGroup37Attr0 = 0;
  public static final int styleableGroup37Attr52 = 52;
  public static final int styleableGroup4Attr11 = 11;
  public static final int styleableGroup6Attr37 = 37;
  public static final int styleableGroup16Attr4 = 4;
  public static final int styleableGroup31Attr6 = 6;
  public static final int styleableGroup37Attr1 = 1;
  /**
   * Position 55 of group 37 selects 2130969396, which comes right after the pair 2130969366 and
   * 2130969369 at positions 53 and 54.
   */
  public static final int styleableGroup37Attr55 = 55;
  public static final int styleableGroup6Attr39 = 39;
  public static final int styleableGroup16Attr5 = 5;
  public static final int styleableGroup24Attr0 = 0;
  public static final int styleableGroup31Attr7 = 7;
  public static final int styleableGroup37Attr2 = 2;
  public static final int styleableGroup37Attr56 = 56;
  public static final int styleableGroup5Attr0 = 0;
  public static final int styleableGroup6Attr40 = 40;
  public static final int styleableGroup16Attr6 = 6;
  public static final int styleableGroup24Attr1 = 1;
  public static final int styleableGroup37Attr3 = 3;
  public static final int styleableGroup37Attr57 = 57;
  public static final int styleableGroup5Attr1 = 1;
  public static final int styleableGroup6Attr41 = 41;
  public static final int styleableGroup16Attr7 = 7;
  public static final int styleableGroup24Attr2 = 2;
  public static final int styleableGroup32Attr0 = 0;
  public static final int styleableGroup37Attr4 = 4;
  public static final int styleableGroup37Attr58 = 58;
  public static final int styleableGroup5Attr2 = 2;
  public static final int styleableGroup16Attr8 = 8;
  public static final int styleableGroup37Attr5 = 5;
  public static final int styleableGroup37Attr59 = 59;
  public static final int styleableGroup5Attr3 = 3;
  public static final int styleableGroup7Attr0 = 0;
  public static final int styleableGroup16Attr9 = 9;
  public static final int styleableGroup25Attr0 = 0;
  public static final int styleableGroup33Attr0 = 0;
  public static final int styleableGroup37Attr6 = 6;
  public static final int styleableGroup37Attr60 = 60;
  public static final int styleableGroup5Attr4 = 4;
  public static final int styleableGroup7Attr1 = 1;
  public static final int styleableGroup16Attr10 = 10;
  public static final int styleableGroup33Attr1 = 1;
  public static final int styleableGroup37Attr7 = 7;
  public static final int styleableGroup37Attr61 = 61;
  public static final int styleableGroup5Attr5 = 5;
  public static final int styleableGroup7Attr2 = 2;
  public static final int styleableGroup16Attr11 = 11;
  public static final int styleableGroup26Attr0 = 0;
  public static final int styleableGroup33Attr2 = 2;
  public static final int styleableGroup37Attr8 = 8;
  public static final int styleableGroup37Attr62 = 62;
  public static final int styleableGroup5Attr6 = 6;
  public static final int styleableGroup7Attr3 = 3;
  public static final int styleableGroup16Attr12 = 12;
  public static final int styleableGroup26Attr1 = 1;
  public static final int styleableGroup37Attr9 = 9;
  public static final int styleableGroup5Attr7 = 7;
  public static final int styleableGroup7Attr4 = 4;
  public static final int styleableGroup16Attr13 = 13;
  public static final int styleableGroup26Attr2 = 2;
  public static final int styleableGroup34Attr0 = 0;
  public static final int styleableGroup37Attr10 = 10;
  public static final int styleableGroup38Attr0 = 0;
  public static final int styleableGroup5Attr8 = 8;
  public static final int styleableGroup7Attr5 = 5;
  public static final int styleableGroup16Attr14 = 14;
  public static final int styleableGroup26Attr3 = 3;
  public static final int styleableGroup34Attr1 = 1;
  public static final int styleableGroup37Attr11 = 11;
  public static final int styleableGroup38Attr1 = 1;
  public static final int styleableGroup5Attr9 = 9;
  public static final int styleableGroup7Attr6 = 6;
  public static final int styleableGroup16Attr15 = 15;
  public static final int styleableGroup26Attr4 = 4;
  public static final int styleableGroup34Attr2 = 2;
  public static final int styleableGroup37Attr12 = 12;
  public static final int styleableGroup38Attr2 = 2;
  public static final int styleableGroup5Attr10 = 10;
  public static final int styleableGroup16Attr16 = 16;
  public static final int styleableGroup26Attr5 = 5;
  public static final int styleableGroup34Attr3 = 3;
  public static final int styleableGroup37Attr13 = 13;
  public static final int styleableGroup5Attr11 = 11;
  public static final int styleableGroup8Attr0 = 0;
  /**
   * Position 19 of group 16 selects 2130969410, and position 20 selects 2130969411, the last of
   * that array's 21 entries.
   */
  public static final int styleableGroup16Attr19 = 19;
  public static final int styleableGroup26Attr6 = 6;
  public static final int styleableGroup34Attr4 = 4;
  public static final int styleableGroup37Attr14 = 14;
  public static final int styleableGroup16Attr20 = 20;
  public static final int styleableGroup26Attr7 = 7;
  public static final int styleableGroup34Attr5 = 5;
  public static final int styleableGroup37Attr15 = 15;
  public static final int styleableGroup6Attr0 = 0;
  public static final int styleableGroup9Attr0 = 0;
  public static final int styleableGroup26Attr8 = 8;
  public static final int styleableGroup34Attr6 = 6;
  public static final int styleableGroup37Attr16 = 16;
  public static final int styleableGroup6Attr1 = 1;
  public static final int styleableGroup9Attr1 = 1;
  public static final int styleableGroup17Attr0 = 0;
  public static final int styleableGroup26Attr9 = 9;
  public static final int styleableGroup34Attr7 = 7;
  public static final int styleableGroup37Attr17 = 17;
  public static final int styleableGroup6Attr2 = 2;
  public static final int styleableGroup17Attr1 = 1;
  public static final int styleableGroup26Attr10 = 10;
  public static final int styleableGroup34Attr8 = 8;
  public static final int styleableGroup37Attr18 = 18;
  public static final int styleableGroup6Attr3 = 3;
  public static final int styleableGroup10Attr0 = 0;
  public static final int styleableGroup17Attr2 = 2;
  public static final int styleableGroup26Attr11 = 11;
  public static final int styleableGroup34Attr9 = 9;
  public static final int styleableGroup37Attr19 = 19;
  public static final int styleableGroup6Attr4 = 4;
  public static final int styleableGroup10Attr1 = 1;
  public static final int styleableGroup26Attr12 = 12;
  public static final int styleableGroup34Attr10 = 10;
  public static final int styleableGroup37Attr20 = 20;
  public static final int styleableGroup6Attr5 = 5;
  /**
   * Group 18's constants start at position 1, which selects 2130968894; position 0 of that array
   * holds 16843277.
   */
  public static final int styleableGroup18Attr1 = 1;
  public static final int styleableGroup26Attr13 = 13;
  public static final int styleableGroup34Attr11 = 11;
  public static final int styleableGroup37Attr21 = 21;
  public static final int styleableGroup1Attr0 = 0;
  public static final int styleableGroup6Attr6 = 6;
  public static final int styleableGroup11Attr0 = 0;
  public static final int styleableGroup18Attr2 = 2;
  public static final int styleableGroup26Attr14 = 14;
  public static final int styleableGroup34Attr12 = 12;
  public static final int styleableGroup37Attr22 = 22;
  public static final int styleableGroup1Attr1 = 1;
  public static final int styleableGroup6Attr7 = 7;
  public static final int styleableGroup11Attr1 = 1;
  public static final int styleableGroup18Attr3 = 3;
  public static final int styleableGroup26Attr15 = 15;
  public static final int styleableGroup34Attr13 = 13;
  public static final int styleableGroup37Attr23 = 23;
  public static final int styleableGroup1Attr2 = 2;
  public static final int styleableGroup6Attr8 = 8;
  public static final int styleableGroup11Attr2 = 2;
  public static final int styleableGroup18Attr4 = 4;
  public static final int styleableGroup26Attr16 = 16;
  public static final int styleableGroup34Attr14 = 14;
  public static final int styleableGroup37Attr24 = 24;
  public static final int styleableGroup1Attr3 = 3;
  public static final int styleableGroup6Attr9 = 9;
  public static final int styleableGroup11Attr3 = 3;
  public static final int styleableGroup18Attr5 = 5;
  public static final int styleableGroup26Attr17 = 17;
  public static final int styleableGroup34Attr15 = 15;
  public static final int styleableGroup37Attr25 = 25;
  public static final int styleableGroup1Attr4 = 4;
  public static final int styleableGroup6Attr10 = 10;
  public static final int styleableGroup11Attr4 = 4;
  public static final int styleableGroup18Attr6 = 6;
  public static final int styleableGroup26Attr18 = 18;
  public static final int styleableGroup34Attr16 = 16;
  public static final int styleableGroup37Attr26 = 26;
  public static final int styleableGroup1Attr5 = 5;
  public static final int styleableGroup6Attr11 = 11;
  public static final int styleableGroup11Attr5 = 5;
  public static final int styleableGroup18Attr7 = 7;
  public static final int styleableGroup26Attr19 = 19;
  public static final int styleableGroup34Attr17 = 17;
  public static final int styleableGroup37Attr27 = 27;
  public static final int styleableGroup1Attr6 = 6;
  public static final int styleableGroup6Attr12 = 12;
  public static final int styleableGroup11Attr6 = 6;
  public static final int styleableGroup18Attr8 = 8;
  public static final int styleableGroup26Attr20 = 20;
  public static final int styleableGroup34Attr18 = 18;
  public static final int styleableGroup37Attr28 = 28;
  public static final int styleableGroup1Attr7 = 7;
  public static final int styleableGroup6Attr13 = 13;
  public static final int styleableGroup11Attr7 = 7;
  public static final int styleableGroup34Attr19 = 19;
  public static final int styleableGroup37Attr29 = 29;
  public static final int styleableGroup6Attr14 = 14;
  public static final int styleableGroup11Attr8 = 8;
  public static final int styleableGroup19Attr0 = 0;
  public static final int styleableGroup27Attr0 = 0;
  public static final int styleableGroup34Attr20 = 20;
  public static final int styleableGroup37Attr30 = 30;
  public static final int styleableGroup2Attr0 = 0;
  public static final int styleableGroup6Attr15 = 15;
  public static final int styleableGroup11Attr9 = 9;
  public static final int styleableGroup19Attr1 = 1;
  public static final int styleableGroup34Attr21 = 21;
  public static final int styleableGroup37Attr31 = 31;
  public static final int styleableGroup2Attr1 = 1;
  public static final int styleableGroup6Attr16 = 16;
  public static final int styleableGroup11Attr10 = 10;
  public static final int styleableGroup19Attr2 = 2;
  public static final int styleableGroup28Attr0 = 0;
  public static final int styleableGroup34Attr22 = 22;
  public static final int styleableGroup37Attr32 = 32;
  public static final int styleableGroup6Attr17 = 17;
  public static final int styleableGroup11Attr11 = 11;
  public static final int styleableGroup19Attr3 = 3;
  public static final int styleableGroup34Attr23 = 23;
  public static final int styleableGroup37Attr33 = 33;
  public static final int styleableGroup3Attr0 = 0;
  public static final int styleableGroup6Attr18 = 18;
  public static final int styleableGroup11Attr12 = 12;
  public static final int styleableGroup19Attr4 = 4;
  public static final int styleableGroup29Attr0 = 0;
  public static final int styleableGroup34Attr24 = 24;
  public static final int styleableGroup37Attr34 = 34;
  public static final int styleableGroup3Attr1 = 1;
  public static final int styleableGroup6Attr19 = 19;
  /**
   * Position 15 of group 11 selects 2130969374, and position 16 selects 2130969545, the last of
   * that array's 17 entries.
   */
  public static final int styleableGroup11Attr15 = 15;
  public static final int styleableGroup19Attr5 = 5;
  public static final int styleableGroup37Attr35 = 35;
  public static final int styleableGroup3Attr2 = 2;
  public static final int styleableGroup6Attr20 = 20;
  public static final int styleableGroup11Attr16 = 16;
  public static final int styleableGroup19Attr6 = 6;
  public static final int styleableGroup30Attr0 = 0;
  public static final int styleableGroup35Attr0 = 0;
  public static final int styleableGroup37Attr36 = 36;
  public static final int styleableGroup3Attr3 = 3;
  public static final int styleableGroup6Attr21 = 21;
  public static final int styleableGroup19Attr7 = 7;
  public static final int styleableGroup30Attr1 = 1;
  public static final int styleableGroup35Attr1 = 1;
  public static final int styleableGroup37Attr37 = 37;
  public static final int styleableGroup3Attr4 = 4;
  public static final int styleableGroup6Attr22 = 22;
  public static final int styleableGroup12Attr0 = 0;
  public static final int styleableGroup19Attr8 = 8;
  public static final int styleableGroup30Attr2 = 2;
  public static final int styleableGroup35Attr2 = 2;
  public static final int styleableGroup37Attr38 = 38;
  public static final int styleableGroup3Attr5 = 5;
  public static final int styleableGroup6Attr23 = 23;
  public static final int styleableGroup19Attr9 = 9;
  public static final int styleableGroup30Attr3 = 3;
  public static final int styleableGroup35Attr3 = 3;
  public static final int styleableGroup37Attr39 = 39;
  public static final int styleableGroup3Attr6 = 6;
  public static final int styleableGroup6Attr24 = 24;
  public static final int styleableGroup13Attr0 = 0;
  public static final int styleableGroup30Attr4 = 4;
  public static final int styleableGroup35Attr4 = 4;
  public static final int styleableGroup37Attr40 = 40;
  public static final int styleableGroup6Attr25 = 25;
  public static final int styleableGroup13Attr1 = 1;
  public static final int styleableGroup20Attr0 = 0;
  public static final int styleableGroup30Attr5 = 5;
  public static final int styleableGroup35Attr5 = 5;
  public static final int styleableGroup37Attr41 = 41;
  public static final int styleableGroup4Attr0 = 0;
  public static final int styleableGroup6Attr26 = 26;
  public static final int styleableGroup20Attr1 = 1;
  public static final int styleableGroup30Attr6 = 6;
  public static final int styleableGroup35Attr6 = 6;
  public static final int styleableGroup37Attr42 = 42;
  public static final int styleableGroup4Attr1 = 1;
  public static final int styleableGroup6Attr27 = 27;
  public static final int styleableGroup14Attr0 = 0;
  public static final int styleableGroup30Attr7 = 7;
  public static final int styleableGroup35Attr7 = 7;
  public static final int styleableGroup37Attr43 = 43;
  public static final int styleableGroup4Attr2 = 2;
  public static final int styleableGroup6Attr28 = 28;
  public static final int styleableGroup14Attr1 = 1;
  public static final int styleableGroup21Attr0 = 0;
  public static final int styleableGroup30Attr8 = 8;
  public static final int styleableGroup35Attr8 = 8;
  public static final int styleableGroup37Attr44 = 44;
  public static final int styleableGroup4Attr3 = 3;
  public static final int styleableGroup6Attr29 = 29;
  public static final int styleableGroup14Attr2 = 2;
  public static final int styleableGroup21Attr1 = 1;
  public static final int styleableGroup30Attr9 = 9;
  public static final int styleableGroup35Attr9 = 9;
  public static final int styleableGroup37Attr45 = 45;
  public static final int styleableGroup4Attr4 = 4;
  public static final int styleableGroup6Attr30 = 30;
  public static final int styleableGroup35Attr10 = 10;
  /**
   * Position 46 of group 37 selects 2130969308, the last of the five consecutive ids 2130969304 to
   * 2130969308 at positions 42 to 46.
   */
  public static final int styleableGroup37Attr46 = 46;

  /**
   * Eight ids, covered by positions 0 to 7. Because each array is sorted, the same id can land at
   * a different index in each group. For example, 2130968935 is at position 3 here, 1 in group 4,
   * 4 in group 11, 9 in group 16, 3 in group 26 and 6 in group 31. Adding an id to an array in its
   * sorted place shifts every later position up by one, and each constant pointing past that place
   * must then be raised to match.
   */
  public static final int[] styleableGroup1Attrs = {
          16842964,
          16843919,
          16844096,
          2130968935,
          2130968957,
          2130969194,
          2130969195,
          2130969408
  };

  /**
   * Two ids, selected by positions 0 and 1.
   */
  public static final int[] styleableGroup2Attrs = {
          2130969192,
          2130969193
  };

  /**
   * Seven ids, selected by positions 0 to 6.
   */
  public static final int[] styleableGroup3Attrs = {
          2130968640,
          2130968650,
          2130968652,
          2130969038,
          2130969246,
          2130969284,
          2130969549};

  /**
   * Twelve ids, selected by positions 0 to 11. Here 2130968648 is at position 0. It is at position
   * 1 in groups 5 and 11, at 6 in group 16 and at 4 in group 31, which is why each group has its
   * own constant for it.
   */
  public static final int[] styleableGroup4Attrs = {
          2130968648,
          2130968935,
          2130969063,
          2130969066,
          2130969068,
          2130969069,
          2130969072,
          2130969084,
          2130969085,
          2130969086,
          2130969123,
          2130969253
  };

  /**
   * Thirteen ids; the constants cover positions 0 to 11. The last two entries, 2130969366 and
   * 2130969369, also end groups 22 and 26 and sit at positions 53 and 54 of group 37.
   */
  public static final int[] styleableGroup5Attrs = {
          16843840,
          2130968648,
          2130968659,
          2130968660,
          2130968661,
          2130968662,
          2130968663,
          2130968665,
          2130968666,
          2130968667,
          2130969015,
          2130969366,
          2130969369
  };

  /**
   * The array holds 42 ids in ascending order, the first 7 below 17,000,000 and the rest above
   * 2,130,000,000. For example, position 37 selects 2130969366, and position 41 selects
   * 2130969486.
   */
  public static final int[] styleableGroup6Attrs = {
          16842804,
          16842901,
          16842904,
          16842923,
          16843039,
          16843087,
          16843237,
          2130968770,
          2130968771,
          2130968774,
          2130968775,
          2130968777,
          2130968778,
          2130968779,
          2130968781,
          2130968782,
          2130968783,
          2130968784,
          2130968785,
          2130968786,
          2130968787,
          2130968792,
          2130968793,
          2130968794,
          2130968796,
          2130968802,
          2130968803,
          2130968804,
          2130968805,
          2130968806,
          2130968807,
          2130968808,
          2130968946,
          2130969029,
          2130969041,
          2130969045,
          2130969350,
          2130969366,
          2130969369,
          2130969374,
          2130969482,
          2130969486
  };

  /**
   * Seven ids, selected by positions 0 to 6. The final two, 2130969380 and 2130969381, are
   * consecutive values, as are positions 1 to 3.
   */
  public static final int[] styleableGroup7Attrs = {
          2130968769,
          2130968788,
          2130968789,
          2130968790,
          2130969364,
          2130969380,
          2130969381
  };

  /**
   * One id, so only position 0 is valid.
   */
  public static final int[] styleableGroup8Attrs = {2130969547};
  /**
   * Its first id, 2130969240, is also the only element of group 27.
   */
  public static final int[] styleableGroup9Attrs = {2130969240, 2130969365};
  /**
   * Its first id, 2130968657, is also the only element of group 12.
   */
  public static final int[] styleableGroup10Attrs = {2130968657, 2130968658};

  /**
   * Seventeen ids; the constants cover positions 0 to 12, 15 and 16. Position 1 selects
   * 2130968648, which is position 0 in group 4.
   */
  public static final int[] styleableGroup11Attrs = {
          16842766,
          2130968648,
          2130968649,
          2130968668,
          2130968935,
          2130968946,
          2130968973,
          2130968974,
          2130969029,
          2130969039,
          2130969248,
          2130969333,
          2130969350,
          2130969366,
          2130969369,
          2130969374,
          2130969545
  };

  /**
   * One id, equal to position 0 of group 10.
   */
  public static final int[] styleableGroup12Attrs = {2130968657};
  /**
   * Two ids, selected by positions 0 and 1.
   */
  public static final int[] styleableGroup13Attrs = {2130969080, 2130969198};
  /**
   * Three ids, selected by positions 0 to 2, ascending like every other array here.
   */
  public static final int[] styleableGroup14Attrs = {16843017, 16843264, 2130969012};
  /**
   * One id, matching the single position constant for group 15.
   */
  public static final int[] styleableGroup15Attrs = {16843296};

  /**
   * There are 21 ids here. The four consecutive values 16843191 to 16843194 sit at positions 1 to
   * 4, while group 19 holds them at positions 0 to 3, so styleableGroup16Attr1 and
   * styleableGroup19Attr0 name the same id through different indices.
   */
  public static final int[] styleableGroup16Attrs = {
          16842964,
          16843191,
          16843192,
          16843193,
          16843194,
          16843237,
          2130968648,
          2130968649,
          2130968868,
          2130968935,
          2130969040,
          2130969042,
          2130969043,
          2130969044,
          2130969046,
          2130969047,
          2130969350,
          2130969366,
          2130969369,
          2130969410,
          2130969411
  };

  /**
   * Three ids, selected by positions 0 to 2; the last two also appear in group 7 at positions 4
   * and 6.
   */
  public static final int[] styleableGroup17Attrs = {
          2130968768,
          2130969364,
          2130969381
  };

  /**
   * Nine ids, selected by positions 1 to 8. The last three are consecutive values, 2130969569 to
   * 2130969571.
   */
  public static final int[] styleableGroup18Attrs = {
          16843277,
          2130968894,
          2130968895,
          2130968896,
          2130968897,
          2130969340,
          2130969569,
          2130969570,
          2130969571
  };

  /**
   * Ten ids, selected by positions 0 to 9. Position 9 holds 2130969086, which is position 9 of
   * group 4 as well, and position 19 of group 26.
   */
  public static final int[] styleableGroup19Attrs = {
          16843191,
          16843192,
          16843193,
          16843194,
          2130969064,
          2130969073,
          2130969074,
          2130969081,
          2130969082,
          2130969086
  };

  /**
   * Same two ids as group 21. Each initializer builds its own array object, so the two arrays
   * compare unequal with == but equal element by element.
   */
  public static final int[] styleableGroup20Attrs = {2130968698, 2130969546};
  /**
   * Positions 0 and 1 select the same values as in group 20.
   */
  public static final int[] styleableGroup21Attrs = {2130968698, 2130969546};
  /**
   * Both entries match the final two entries of groups 5 and 26.
   */
  public static final int[] styleableGroup22Attrs = {2130969366, 2130969369};
  /**
   * Differs from group 24 only at position 0; positions 1 and 2 hold the same ids in both.
   */
  public static final int[] styleableGroup23Attrs = {16843958, 16844159, 2130969197};
  /**
   * Position 0 holds 16842804, which is also position 0 of groups 6 and 38.
   */
  public static final int[] styleableGroup24Attrs = {16842804, 16844159, 2130969197};
  /**
   * One id, selected by position 0.
   */
  public static final int[] styleableGroup25Attrs = {2130969279};

  /**
   * There are 23 ids here, and the constants cover positions 0 to 20. Positions 5 to 19 hold ids
   * that also appear in groups 4 and 19, each at a different index. For example, 2130969073 is at
   * position 11 here and at position 5 in group 19.
   */
  public static final int[] styleableGroup26Attrs = {
          16842964,
          16842973,
          16843039,
          2130968935,
          2130969023,
          2130969063,
          2130969065,
          2130969067,
          2130969068,
          2130969069,
          2130969070,
          2130969073,
          2130969074,
          2130969075,
          2130969076,
          2130969077,
          2130969078,
          2130969079,
          2130969083,
          2130969086,
          2130969253,
          2130969366,
          2130969369
  };

  /**
   * One id, equal to position 0 of group 9.
   */
  public static final int[] styleableGroup27Attrs = {2130969240};
  /**
   * One id, selected by position 0.
   */
  public static final int[] styleableGroup28Attrs = {2130969059};
  /**
   * One id, selected by position 0.
   */
  public static final int[] styleableGroup29Attrs = {2130968664};
  /**
   * Ten ids, selected by positions 0 to 9. They are consecutive from 2130968863 to 2130968873,
   * except that 2130968867 is followed by 2130968869.
   */
  public static final int[] styleableGroup30Attrs = {
          2130968863,
          2130968864,
          2130968865,
          2130968866,
          2130968867,
          2130968869,
          2130968870,
          2130968871,
          2130968872,
          2130968873
  };

  /**
   * Eight ids, selected by positions 0 to 7. Position 0 holds 16843039, which is also position 4
   * of group 6 and position 2 of group 26.
   */
  public static final int[] styleableGroup31Attrs = {
          16843039,
          2130968609,
          2130968624,
          2130968645,
          2130968648,
          2130968649,
          2130968935,
          2130969244
  };

  /**
   * One id, equal to the second entry of groups 20 and 21.
   */
  public static final int[] styleableGroup32Attrs = {2130969546};
  /**
   * Three ids, selected by positions 0 to 2.
   */
  public static final int[] styleableGroup33Attrs = {16842754, 16842994, 16843087};
  /**
   * The 25 ids are written eight per row, so the row number times eight gives the first index on a
   * row. Values rise by one from 2130969426, except that 2130969447 at position 21 is followed by
   * 2130969449 at position 22. Position 24 holds 2130969451.
   */
  public static final int[] styleableGroup34Attrs = {
          2130969426, 2130969427, 2130969428, 2130969429, 2130969430, 2130969431, 2130969432, 2130969433,
          2130969434, 2130969435, 2130969436, 2130969437, 2130969438, 2130969439, 2130969440, 2130969441,
          2130969442, 2130969443, 2130969444, 2130969445, 2130969446, 2130969447, 2130969449, 2130969450,
          2130969451
  };

  /**
   * There are 16 ids here, and the constants cover positions 0 to 10, 12 and 14. Positions 0 to 11
   * hold ids below 17,000,000, and positions 12 to 15 hold the larger ids.
   */
  public static final int[] styleableGroup35Attrs = {
          16842901,
          16842902,
          16842903,
          16842904,
          16842906,
          16842907,
          16843105,
          16843106,
          16843107,
          16843108,
          16843692,
          16844165,
          2130969002,
          2130969010,
          2130969457,
          2130969485
  };

  /**
   * One id, selected by position 0.
   */
  public static final int[] styleableGroup36Attrs = {2130969483};
  /**
   * This is the longest array, with 63 ids, so valid positions run from 0 to 62, and position 62
   * selects 2130969420. Several stretches are consecutive values, such as 2130968674 to 2130968684
   * at positions 3 to 13, so an index there equals the id minus 2130968671.
   */
  public static final int[] styleableGroup37Attrs = {
          16842766,
          16842906,
          16843088,
          2130968674,
          2130968675,
          2130968676,
          2130968677,
          2130968678,
          2130968679,
          2130968680,
          2130968681,
          2130968682,
          2130968683,
          2130968684,
          2130968874,
          2130968875,
          2130968876,
          2130968877,
          2130968878,
          2130968879,
          2130968938,
          2130968939,
          2130968940,
          2130968941,
          2130968942,
          2130968943,
          2130968948,
          2130968949,
          2130968950,
          2130968951,
          2130968952,
          2130968953,
          2130968954,
          2130968958,
          2130969025,
          2130969026,
          2130969027,
          2130969028,
          2130969032,
          2130969033,
          2130969034,
          2130969035,
          2130969304,
          2130969305,
          2130969306,
          2130969307,
          2130969308,
          2130969317,
          2130969318,
          2130969319,
          2130969329,
          2130969330,
          2130969331,
          2130969366,
          2130969369,
          2130969396,
          2130969397,
          2130969398,
          2130969399,
          2130969400,
          2130969418,
          2130969419,
          2130969420
  };

  /**
   * Three ids, selected by positions 0 to 2. The last two are consecutive values.
   */
  public static final int[] styleableGroup38Attrs = {16842804, 2130968944, 2130968945};
}
