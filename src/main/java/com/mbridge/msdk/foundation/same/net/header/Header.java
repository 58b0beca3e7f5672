/*
 * Holds one HTTP header as an immutable name/value pair, with value-based equality, hashing and a
 * readable string form.
 */
package com.mbridge.msdk.foundation.same.net.header;

import android.text.TextUtils;

/**
 * Name and value of an HTTP header.
 */
public final class Header {

  public final String name;
  public final String value;

  public Header(String name, String value) {
      this.name = name;
      this.value = value;
  }

  @Override
  public boolean equals(Object o) {
      if (this == o) {
          return true;
      }
      if (o == null || getClass() != o.getClass()) {
          return false;
      }

      Header header = (Header) o;
      // TextUtils.equals treats two nulls as equal, so headers compare by content, not by
      // identity.
      return TextUtils.equals(name, header.name)
              && TextUtils.equals(value, header.value);
  }

  @Override
  public int hashCode() {
      int result = name.hashCode();
      // Standard 31-based combination: name hash 1 and value hash 2 give 31 * 1 + 2 = 33.
      result = 31 * result + value.hashCode();
      return result;
  }

  @Override
  public String toString() {
      return "Header[name=" + name + ",value=" + value + "]";
  }
}
