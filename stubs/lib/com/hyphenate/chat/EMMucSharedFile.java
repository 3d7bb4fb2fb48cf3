// Stand-in for the Hyphenate chat SDK 3.x (not served here): a type in a listener signature only.
package com.hyphenate.chat;

public class EMMucSharedFile {
}
