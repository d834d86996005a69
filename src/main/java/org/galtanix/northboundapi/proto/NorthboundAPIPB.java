/*
 * Defines two message types for a wire format, MessagePB and StatusReplyPB, each with an immutable
 * message class, a mutable Builder and its own enum. A MessagePB carries a required type tag, four
 * optional nested payloads and a list of StatusReplyPB entries, and a StatusReplyPB may hold a
 * MessagePB as its source, so the two types nest inside each other. Bytes enter through each
 * type's PARSER, whose private stream constructor reads tag after tag into fields and presence
 * bits. Values are assembled in a Builder, whose buildPartial copies fields and translates
 * presence bits into a new message. The static block at the end builds the file descriptor and
 * accessor tables that descriptor lookups and reflective access rely on.
 */
package org.galtanix.northboundapi.proto;

/**
 * Holder for both message types and their shared descriptors; it has no instances and only static
 * members.
 */
public final class NorthboundAPIPB {
  /**
   * Private so the holder cannot be instantiated.
   */
  private NorthboundAPIPB() {}
  /**
   * The body is empty, so the registry passed in is left unchanged; these types declare no
   * extensions to register.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }
  /**
   * Read-only view shared by MessagePB and MessagePB.Builder, so code can read fields from either
   * without building first; each has method reports a presence bit, while the matching get method
   * returns the stored value or the field's default when the bit is clear.
   */
  public interface MessagePBOrBuilder
      extends com.google.protobuf.MessageOrBuilder {

    // required .MessagePB.MessageType messageType = 1;
    /**
     * <code>required .MessagePB.MessageType messageType = 1;</code>
     */
    boolean hasMessageType();
    /**
     * <code>required .MessagePB.MessageType messageType = 1;</code>
     */
    MessagePB.MessageType getMessageType();

    // optional .SBOFMessagePB sbOFMessage = 2;
    /**
     * <code>optional .SBOFMessagePB sbOFMessage = 2;</code>
     */
    boolean hasSbOFMessage();
    /**
     * <code>optional .SBOFMessagePB sbOFMessage = 2;</code>
     */
    SBOFMessagesPB.SBOFMessagePB getSbOFMessage();
    /**
     * <code>optional .SBOFMessagePB sbOFMessage = 2;</code>
     */
    SBOFMessagesPB.SBOFMessagePBOrBuilder getSbOFMessageOrBuilder();

    // optional .NBCtlServicePB nbCtlService = 3;
    /**
     * <code>optional .NBCtlServicePB nbCtlService = 3;</code>
     */
    boolean hasNbCtlService();
    /**
     * <code>optional .NBCtlServicePB nbCtlService = 3;</code>
     */
    NBCtlServicesPB.NBCtlServicePB getNbCtlService();
    /**
     * <code>optional .NBCtlServicePB nbCtlService = 3;</code>
     */
    NBCtlServicesPB.NBCtlServicePBOrBuilder getNbCtlServiceOrBuilder();

    // optional .NBInternalMsgPB nbInternal = 4;
    /**
     * <code>optional .NBInternalMsgPB nbInternal = 4;</code>
     */
    boolean hasNbInternal();
    /**
     * <code>optional .NBInternalMsgPB nbInternal = 4;</code>
     */
    NBInternalPB.NBInternalMsgPB getNbInternal();
    /**
     * <code>optional .NBInternalMsgPB nbInternal = 4;</code>
     */
    NBInternalPB.NBInternalMsgPBOrBuilder getNbInternalOrBuilder();

    // optional .NBExtensionPB nbExtension = 5;
    /**
     * <code>optional .NBExtensionPB nbExtension = 5;</code>
     */
    boolean hasNbExtension();
    /**
     * <code>optional .NBExtensionPB nbExtension = 5;</code>
     */
    NBExtensionsPB.NBExtensionPB getNbExtension();
    /**
     * <code>optional .NBExtensionPB nbExtension = 5;</code>
     */
    NBExtensionsPB.NBExtensionPBOrBuilder getNbExtensionOrBuilder();

    // repeated .StatusReplyPB replyStatus = 6;
    /**
     * <code>repeated .StatusReplyPB replyStatus = 6;</code>
     */
    java.util.List<StatusReplyPB> 
        getReplyStatusList();
    /**
     * <code>repeated .StatusReplyPB replyStatus = 6;</code>
     */
    StatusReplyPB getReplyStatus(int index);
    /**
     * <code>repeated .StatusReplyPB replyStatus = 6;</code>
     */
    int getReplyStatusCount();
    /**
     * <code>repeated .StatusReplyPB replyStatus = 6;</code>
     */
    java.util.List<? extends StatusReplyPBOrBuilder> 
        getReplyStatusOrBuilderList();
    /**
     * <code>repeated .StatusReplyPB replyStatus = 6;</code>
     */
    StatusReplyPBOrBuilder getReplyStatusOrBuilder(
        int index);
  }
  /**
   * Protobuf type {@code MessagePB}
   */
  public static final class MessagePB extends
      com.google.protobuf.GeneratedMessage implements
      // @@protoc_insertion_point(message_implements:MessagePB)
      MessagePBOrBuilder {
    // Use MessagePB.newBuilder() to construct.
    private MessagePB(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      // Used only by Builder.buildPartial, which assigns every field and the presence bits right
      // after; unknown fields are taken from the builder as they stand at that moment.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only for the shared default instance in the static block; the fields stay null until
     * initFields runs there.
     */
    private MessagePB(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    /**
     * Shared empty message assigned once in the static block; Builder.mergeFrom compares against
     * it by identity to skip a merge that would change nothing.
     */
    private static final MessagePB defaultInstance;
    /**
     * Returns the same object on every call, so callers may compare against it with ==.
     */
    public static MessagePB getDefaultInstance() {
      return defaultInstance;
    }

    public MessagePB getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Holds fields whose numbers are not known to this type, plus enum numbers outside
     * MessageType; writeTo and getSerializedSize both include them, so they survive a parse and
     * re-serialize round trip.
     */
    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    private MessagePB(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Defaults must be set before the loop, because any field missing from the stream keeps
      // them; e.g. a stream with no tag 8 leaves messageType_ at SBOFMessageType with its presence
      // bit clear.
      initFields();
      // Local flag kept apart from bitField0_: bit 0x20 records that replyStatus_ was swapped for
      // a fresh ArrayList during this parse, which the finally block needs to know before wrapping
      // it.
      int mutable_bitField0_ = 0;
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // A tag is the field number shifted left by three, ORed with the wire type; 0 marks the
          // end of the input or of the enclosing length-limited block.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Unrecognised tags go into unknownFields; parseUnknownField returns false on an
            // end-group tag, which also ends the loop. The default case sitting before the
            // numbered cases changes nothing, since switch selects by value.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Tag 8 is field 1 as a varint. A number outside 1 to 4 makes valueOf return null, so
            // the raw number is kept as unknown field 1 and the presence bit is not set by this
            // occurrence; if no valid value arrives, isInitialized later reports false.
            case 8: {
              int rawValue = input.readEnum();
              MessageType value = MessageType.valueOf(rawValue);
              if (value == null) {
                unknownFields.mergeVarintField(1, rawValue);
              } else {
                bitField0_ |= 0x00000001;
                messageType_ = value;
              }
              break;
            }
            // Tag 18 is field 2, length-delimited. When field 2 already appeared earlier in the
            // same stream, the new occurrence is merged into the earlier one instead of replacing
            // it, so repeated occurrences combine field by field.
            case 18: {
              SBOFMessagesPB.SBOFMessagePB.Builder subBuilder = null;
              if (((bitField0_ & 0x00000002) == 0x00000002)) {
                subBuilder = sbOFMessage_.toBuilder();
              }
              sbOFMessage_ = input.readMessage(SBOFMessagesPB.SBOFMessagePB.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(sbOFMessage_);
                sbOFMessage_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000002;
              break;
            }
            // Tag 26 is field 3, with the same merge-when-repeated handling as field 2.
            case 26: {
              NBCtlServicesPB.NBCtlServicePB.Builder subBuilder = null;
              if (((bitField0_ & 0x00000004) == 0x00000004)) {
                subBuilder = nbCtlService_.toBuilder();
              }
              nbCtlService_ = input.readMessage(NBCtlServicesPB.NBCtlServicePB.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(nbCtlService_);
                nbCtlService_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000004;
              break;
            }
            // Tag 34 is field 4; the presence bit 0x08 is tested before reading so a second
            // occurrence merges into the first.
            case 34: {
              NBInternalPB.NBInternalMsgPB.Builder subBuilder = null;
              if (((bitField0_ & 0x00000008) == 0x00000008)) {
                subBuilder = nbInternal_.toBuilder();
              }
              nbInternal_ = input.readMessage(NBInternalPB.NBInternalMsgPB.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(nbInternal_);
                nbInternal_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000008;
              break;
            }
            // Tag 42 is field 5; handled like fields 2 to 4, with presence bit 0x10.
            case 42: {
              NBExtensionsPB.NBExtensionPB.Builder subBuilder = null;
              if (((bitField0_ & 0x00000010) == 0x00000010)) {
                subBuilder = nbExtension_.toBuilder();
              }
              nbExtension_ = input.readMessage(NBExtensionsPB.NBExtensionPB.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(nbExtension_);
                nbExtension_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000010;
              break;
            }
            // Tag 50 is field 6, a repeated field: the first entry replaces the shared empty list
            // with an ArrayList, and every later entry appends, so entries keep stream order; e.g.
            // three tag-50 records give a list of size 3.
            case 50: {
              if (!((mutable_bitField0_ & 0x00000020) == 0x00000020)) {
                replyStatus_ = new java.util.ArrayList<StatusReplyPB>();
                mutable_bitField0_ |= 0x00000020;
              }
              replyStatus_.add(input.readMessage(StatusReplyPB.PARSER, extensionRegistry));
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Attaching this partly filled message lets Builder.mergeFrom recover the fields read
        // before the error.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Any other I/O failure is rewrapped, so callers see only InvalidProtocolBufferException,
        // again carrying the partial message.
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on success and failure alike, so even a partial message never exposes its working
        // ArrayList; the list is wrapped only when one was created, otherwise it is still the
        // empty list set by initFields.
        if (((mutable_bitField0_ & 0x00000020) == 0x00000020)) {
          replyStatus_ = java.util.Collections.unmodifiableList(replyStatus_);
        }
        // Freezes the unknown fields collected so far into the message.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Returns the descriptor that the assigner in the outer static block stored for the first
     * message type of the file.
     */
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return NorthboundAPIPB.internal_static_MessagePB_descriptor;
    }

    /**
     * Backs reflective access such as getField; ensureFieldAccessorsInitialized binds the property
     * names listed in the static block to this class's and the Builder's methods on first use.
     */
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return NorthboundAPIPB.internal_static_MessagePB_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              MessagePB.class, MessagePB.Builder.class);
    }

    /**
     * Every static parseFrom variant below delegates here; parsePartialFrom goes straight to the
     * stream constructor, and the library's parseFrom adds the isInitialized check on top.
     */
    public static com.google.protobuf.Parser<MessagePB> PARSER =
        new com.google.protobuf.AbstractParser<MessagePB>() {
      public MessagePB parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new MessagePB(input, extensionRegistry);
      }
    };

    /**
     * Lets library code that holds only a message instance find the matching parser.
     */
    @Override
    public com.google.protobuf.Parser<MessagePB> getParserForType() {
      return PARSER;
    }

    /**
     * Protobuf enum {@code MessagePB.MessageType}
     */
    public enum MessageType
        implements com.google.protobuf.ProtocolMessageEnum {
      /**
       * <code>SBOFMessageType = 1;</code>
       */
      SBOFMessageType(0, 1),
      /**
       * <code>NBCtrlServiceType = 2;</code>
       */
      NBCtrlServiceType(1, 2),
      /**
       * <code>NBInternalType = 3;</code>
       */
      NBInternalType(2, 3),
      /**
       * <code>NBExtensionType = 4;</code>
       */
      NBExtensionType(3, 4),
      /**
       * Each constant above carries an index and a wire number: the index is its position in the
       * descriptor's value list and the number is what appears on the wire; e.g. NBExtensionType
       * has index 3 and number 4.
       */
      ;

      /**
       * <code>SBOFMessageType = 1;</code>
       */
      public static final int SBOFMessageType_VALUE = 1;
      /**
       * <code>NBCtrlServiceType = 2;</code>
       */
      public static final int NBCtrlServiceType_VALUE = 2;
      /**
       * <code>NBInternalType = 3;</code>
       */
      public static final int NBInternalType_VALUE = 3;
      /**
       * <code>NBExtensionType = 4;</code>
       */
      public static final int NBExtensionType_VALUE = 4;


      /**
       * Returns the wire number, not the position; e.g. SBOFMessageType gives 1 although its
       * ordinal is 0.
       */
      public final int getNumber() { return value; }

      /**
       * Maps a wire number to a constant; 0, negatives and anything above 4 give null, which the
       * parsers treat as an unknown value rather than an error.
       */
      public static MessageType valueOf(int value) {
        switch (value) {
          case 1: return SBOFMessageType;
          case 2: return NBCtrlServiceType;
          case 3: return NBInternalType;
          case 4: return NBExtensionType;
          default: return null;
        }
      }

      public static com.google.protobuf.Internal.EnumLiteMap<MessageType>
          internalGetValueMap() {
        return internalValueMap;
      }
      /**
       * Lookup the library uses to resolve enum numbers; it delegates to valueOf so both paths
       * accept and reject the same numbers.
       */
      private static com.google.protobuf.Internal.EnumLiteMap<MessageType>
          internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<MessageType>() {
              public MessageType findValueByNumber(int number) {
                return MessageType.valueOf(number);
              }
            };

      /**
       * Picks the value descriptor by index, not by wire number; for every constant here the two
       * differ by one, so swapping them would select the wrong value.
       */
      public final com.google.protobuf.Descriptors.EnumValueDescriptor
          getValueDescriptor() {
        return getDescriptor().getValues().get(index);
      }
      public final com.google.protobuf.Descriptors.EnumDescriptor
          getDescriptorForType() {
        return getDescriptor();
      }
      public static final com.google.protobuf.Descriptors.EnumDescriptor
          getDescriptor() {
        // MessageType is the first and only enum declared inside MessagePB, hence position 0.
        return MessagePB.getDescriptor().getEnumTypes().get(0);
      }

      /**
       * Cached once because values() returns a fresh array on each call.
       */
      private static final MessageType[] VALUES = values();

      /**
       * Rejects descriptors that belong to another enum, then maps by descriptor index; this
       * relies on VALUES listing the constants in the same order as the descriptor.
       */
      public static MessageType valueOf(
          com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
        if (desc.getType() != getDescriptor()) {
          throw new IllegalArgumentException(
            "EnumValueDescriptor is not for this type.");
        }
        return VALUES[desc.getIndex()];
      }

      /**
       * Position in the descriptor's value list, used by getValueDescriptor.
       */
      private final int index;
      /**
       * Wire number returned by getNumber and written by writeEnum.
       */
      private final int value;

      private MessageType(int index, int value) {
        this.index = index;
        this.value = value;
      }

      // @@protoc_insertion_point(enum_scope:MessagePB.MessageType)
    }

    /**
     * Presence bits: 0x01 messageType, 0x02 sbOFMessage, 0x04 nbCtlService, 0x08 nbInternal, 0x10
     * nbExtension. The repeated reply list has no bit here; whether it is set is just whether it
     * is empty.
     */
    private int bitField0_;
    // required .MessagePB.MessageType messageType = 1;
    public static final int MESSAGETYPE_FIELD_NUMBER = 1;
    /**
     * Never null once construction ends, because initFields or buildPartial always assigns it,
     * even when the presence bit stays clear.
     */
    private MessageType messageType_;
    /**
     * <code>required .MessagePB.MessageType messageType = 1;</code>
     */
    public boolean hasMessageType() {
      // The only way to tell an explicit SBOFMessageType from an absent field, since
      // getMessageType returns SBOFMessageType in both cases.
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>required .MessagePB.MessageType messageType = 1;</code>
     */
    public MessageType getMessageType() {
      return messageType_;
    }

    // optional .SBOFMessagePB sbOFMessage = 2;
    public static final int SBOFMESSAGE_FIELD_NUMBER = 2;
    /**
     * Holds the payload's default instance instead of null when absent, so the getters never
     * return null; only bit 0x02 says whether it was set.
     */
    private SBOFMessagesPB.SBOFMessagePB sbOFMessage_;
    /**
     * <code>optional .SBOFMessagePB sbOFMessage = 2;</code>
     */
    public boolean hasSbOFMessage() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>optional .SBOFMessagePB sbOFMessage = 2;</code>
     */
    public SBOFMessagesPB.SBOFMessagePB getSbOFMessage() {
      return sbOFMessage_;
    }
    /**
     * <code>optional .SBOFMessagePB sbOFMessage = 2;</code>
     */
    public SBOFMessagesPB.SBOFMessagePBOrBuilder getSbOFMessageOrBuilder() {
      // The message object is its own read-only view, so this returns the same object as
      // getSbOFMessage.
      return sbOFMessage_;
    }

    // optional .NBCtlServicePB nbCtlService = 3;
    public static final int NBCTLSERVICE_FIELD_NUMBER = 3;
    /**
     * Absent means the default instance with bit 0x04 clear, as for sbOFMessage_.
     */
    private NBCtlServicesPB.NBCtlServicePB nbCtlService_;
    /**
     * <code>optional .NBCtlServicePB nbCtlService = 3;</code>
     */
    public boolean hasNbCtlService() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>optional .NBCtlServicePB nbCtlService = 3;</code>
     */
    public NBCtlServicesPB.NBCtlServicePB getNbCtlService() {
      return nbCtlService_;
    }
    /**
     * <code>optional .NBCtlServicePB nbCtlService = 3;</code>
     */
    public NBCtlServicesPB.NBCtlServicePBOrBuilder getNbCtlServiceOrBuilder() {
      return nbCtlService_;
    }

    // optional .NBInternalMsgPB nbInternal = 4;
    public static final int NBINTERNAL_FIELD_NUMBER = 4;
    /**
     * Absent means the default instance with bit 0x08 clear.
     */
    private NBInternalPB.NBInternalMsgPB nbInternal_;
    /**
     * <code>optional .NBInternalMsgPB nbInternal = 4;</code>
     */
    public boolean hasNbInternal() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>optional .NBInternalMsgPB nbInternal = 4;</code>
     */
    public NBInternalPB.NBInternalMsgPB getNbInternal() {
      return nbInternal_;
    }
    /**
     * <code>optional .NBInternalMsgPB nbInternal = 4;</code>
     */
    public NBInternalPB.NBInternalMsgPBOrBuilder getNbInternalOrBuilder() {
      return nbInternal_;
    }

    // optional .NBExtensionPB nbExtension = 5;
    public static final int NBEXTENSION_FIELD_NUMBER = 5;
    /**
     * Absent means the default instance with bit 0x10 clear.
     */
    private NBExtensionsPB.NBExtensionPB nbExtension_;
    /**
     * <code>optional .NBExtensionPB nbExtension = 5;</code>
     */
    public boolean hasNbExtension() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * <code>optional .NBExtensionPB nbExtension = 5;</code>
     */
    public NBExtensionsPB.NBExtensionPB getNbExtension() {
      return nbExtension_;
    }
    /**
     * <code>optional .NBExtensionPB nbExtension = 5;</code>
     */
    public NBExtensionsPB.NBExtensionPBOrBuilder getNbExtensionOrBuilder() {
      return nbExtension_;
    }

    // repeated .StatusReplyPB replyStatus = 6;
    public static final int REPLYSTATUS_FIELD_NUMBER = 6;
    /**
     * Handed out directly by the getters below; parsing and buildPartial wrap any ArrayList they
     * filled as unmodifiable before it reaches this field, so callers cannot change a built
     * message through the list.
     */
    private java.util.List<StatusReplyPB> replyStatus_;
    /**
     * <code>repeated .StatusReplyPB replyStatus = 6;</code>
     */
    public java.util.List<StatusReplyPB> getReplyStatusList() {
      return replyStatus_;
    }
    /**
     * <code>repeated .StatusReplyPB replyStatus = 6;</code>
     */
    public java.util.List<? extends StatusReplyPBOrBuilder>
        getReplyStatusOrBuilderList() {
      return replyStatus_;
    }
    /**
     * <code>repeated .StatusReplyPB replyStatus = 6;</code>
     */
    public int getReplyStatusCount() {
      // Zero for a message with no replies, since the field then holds the empty list.
      return replyStatus_.size();
    }
    /**
     * <code>repeated .StatusReplyPB replyStatus = 6;</code>
     */
    public StatusReplyPB getReplyStatus(int index) {
      // Plain list lookup, so an index outside 0 to count minus 1 throws
      // IndexOutOfBoundsException.
      return replyStatus_.get(index);
    }
    /**
     * <code>repeated .StatusReplyPB replyStatus = 6;</code>
     */
    public StatusReplyPBOrBuilder getReplyStatusOrBuilder(
        int index) {
      return replyStatus_.get(index);
    }

    /**
     * Sets the defaults: the first enum constant, each payload's default instance and an empty
     * list. It runs before parsing and on the default instance, and never sets a presence bit.
     */
    private void initFields() {
      messageType_ = MessageType.SBOFMessageType;
      sbOFMessage_ = SBOFMessagesPB.SBOFMessagePB.getDefaultInstance();
      nbCtlService_ = NBCtlServicesPB.NBCtlServicePB.getDefaultInstance();
      nbInternal_ = NBInternalPB.NBInternalMsgPB.getDefaultInstance();
      nbExtension_ = NBExtensionsPB.NBExtensionPB.getDefaultInstance();
      replyStatus_ = java.util.Collections.emptyList();
    }
    /**
     * -1 means not computed yet, 0 false and 1 true; caching is sound because a message never
     * changes after construction.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      // messageType is the one required field: without it the message is incomplete whatever else
      // is set.
      if (!hasMessageType()) {
        memoizedIsInitialized = 0;
        return false;
      }
      // Optional payloads are checked only when present, since an absent one holds a default
      // instance that is not part of the message; a present payload must itself have all its
      // required fields.
      if (hasSbOFMessage()) {
        if (!getSbOFMessage().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasNbCtlService()) {
        if (!getNbCtlService().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasNbInternal()) {
        if (!getNbInternal().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasNbExtension()) {
        if (!getNbExtension().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      // Every reply is checked, and a reply's own check looks into its source message, so the
      // check can recurse through nested MessagePB values.
      for (int i = 0; i < getReplyStatusCount(); i++) {
        if (!getReplyStatus(i).isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes fields in field-number order and then the unknown fields, the same pieces
     * getSerializedSize counts.
     */
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Called for its side effect: it fills the cached sizes of this message and of the nested
      // ones, which the length prefixes written below use.
      getSerializedSize();
      // The presence bit, not the value, decides whether a field is written: an explicitly set
      // SBOFMessageType is written, the default one is not.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeEnum(1, messageType_.getNumber());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeMessage(2, sbOFMessage_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeMessage(3, nbCtlService_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeMessage(4, nbInternal_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeMessage(5, nbExtension_);
      }
      // Each reply is written as its own tag-6 record with its own length prefix, in list order.
      for (int i = 0; i < replyStatus_.size(); i++) {
        output.writeMessage(6, replyStatus_.get(i));
      }
      getUnknownFields().writeTo(output);
    }

    /**
     * -1 until first computed; caching holds because nothing changes after construction.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // computeEnumSize adds one tag byte plus the varint of the number; e.g. NBInternalType,
      // number 3, costs 1 + 1 = 2 bytes.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(1, messageType_.getNumber());
      }
      // computeMessageSize counts the tag, the length prefix and the nested size; e.g. a 10-byte
      // payload under field 2 costs 1 + 1 + 10 = 12 bytes.
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(2, sbOFMessage_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(3, nbCtlService_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(4, nbInternal_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(5, nbExtension_);
      }
      // Each reply adds its own tag and length prefix, so n empty replies still cost 2n bytes.
      for (int i = 0; i < replyStatus_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(6, replyStatus_.get(i));
      }
      // Unknown fields are counted as well, matching what writeTo emits after the known fields.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    private static final long serialVersionUID = 0L;
    /**
     * Defers Java serialization's replacement step to the base class.
     */
    @Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Like every parseFrom variant, fails with InvalidProtocolBufferException on malformed bytes
     * or when the result lacks messageType or a present nested part is incomplete.
     */
    public static MessagePB parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static MessagePB parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Same as the ByteString form, reading from a byte array.
     */
    public static MessagePB parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static MessagePB parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Reads the stream to its end as one message, so nothing may follow it in the stream.
     */
    public static MessagePB parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static MessagePB parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length first and then exactly that many bytes, so several messages can follow
     * each other in one stream.
     */
    public static MessagePB parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static MessagePB parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    /**
     * Continues from the stream's current position using its own limits.
     */
    public static MessagePB parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static MessagePB parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * Starts from an empty builder with no presence bits set.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies the prototype by merging it into an empty builder, so only its present fields and its
     * replies are carried over.
     */
    public static Builder newBuilder(MessagePB prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    /**
     * The returned builder is separate: changing it never alters this message.
     */
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Used when this message is edited as a child of another builder; changes are then reported to
     * that parent through onChanged.
     */
    @Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code MessagePB}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements MessagePBOrBuilder {
      /**
       * Same descriptor as MessagePB.getDescriptor, needed here because static methods are not
       * inherited.
       */
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return NorthboundAPIPB.internal_static_MessagePB_descriptor;
      }

      /**
       * Shares the accessor table with the message class, which maps names to both classes'
       * methods.
       */
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return NorthboundAPIPB.internal_static_MessagePB_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                MessagePB.class, MessagePB.Builder.class);
      }

      // Construct using NorthboundAPIPB.MessagePB.newBuilder()
      private Builder() {
        // Construction goes through create or newBuilderForType; both end here so the
        // field-builder flag is honoured.
        maybeForceBuilderInitialization();
      }

      private Builder(
          com.google.protobuf.GeneratedMessage.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * When the library's alwaysUseFieldBuilders flag is set, every nested field switches to a
       * field builder at once; otherwise a field builder is created only when a getXxxBuilder
       * method first asks for it.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getSbOFMessageFieldBuilder();
          getNbCtlServiceFieldBuilder();
          getNbInternalFieldBuilder();
          getNbExtensionFieldBuilder();
          getReplyStatusFieldBuilder();
        }
      }
      /**
       * Private factory used by newBuilder and clone.
       */
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets every field to its default and clears its presence bit; a field already owned by a
       * field builder is cleared through that builder, because the plain field is null once a
       * builder owns it.
       */
      public Builder clear() {
        super.clear();
        messageType_ = MessageType.SBOFMessageType;
        bitField0_ = (bitField0_ & ~0x00000001);
        if (sbOFMessageBuilder_ == null) {
          sbOFMessage_ = SBOFMessagesPB.SBOFMessagePB.getDefaultInstance();
        } else {
          sbOFMessageBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000002);
        if (nbCtlServiceBuilder_ == null) {
          nbCtlService_ = NBCtlServicesPB.NBCtlServicePB.getDefaultInstance();
        } else {
          nbCtlServiceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000004);
        if (nbInternalBuilder_ == null) {
          nbInternal_ = NBInternalPB.NBInternalMsgPB.getDefaultInstance();
        } else {
          nbInternalBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000008);
        if (nbExtensionBuilder_ == null) {
          nbExtension_ = NBExtensionsPB.NBExtensionPB.getDefaultInstance();
        } else {
          nbExtensionBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000010);
        // For the list, bit 0x20 means replyStatus_ is this builder's own ArrayList; returning to
        // the shared empty list must clear it so the next add copies first.
        if (replyStatusBuilder_ == null) {
          replyStatus_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000020);
        } else {
          replyStatusBuilder_.clear();
        }
        return this;
      }

      /**
       * Copies through buildPartial, so cloning works even before messageType is set.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return NorthboundAPIPB.internal_static_MessagePB_descriptor;
      }

      public MessagePB getDefaultInstanceForType() {
        return MessagePB.getDefaultInstance();
      }

      /**
       * Throws UninitializedMessageException when messageType was never set or a present nested
       * part is incomplete; buildPartial skips that check.
       */
      public MessagePB build() {
        MessagePB result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies each field into a new message and rebuilds the presence bits one by one into
       * to_bitField0_.
       */
      public MessagePB buildPartial() {
        MessagePB result = new MessagePB(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        // The value is copied even when its bit is clear, so the result always holds a non-null
        // enum.
        result.messageType_ = messageType_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        // When a field builder owns the payload, sbOFMessage_ is null and the value must come from
        // that builder's build.
        if (sbOFMessageBuilder_ == null) {
          result.sbOFMessage_ = sbOFMessage_;
        } else {
          result.sbOFMessage_ = sbOFMessageBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        // Same ownership split as sbOFMessage: plain field or field builder, never both.
        if (nbCtlServiceBuilder_ == null) {
          result.nbCtlService_ = nbCtlService_;
        } else {
          result.nbCtlService_ = nbCtlServiceBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        // nbInternal_ is read only while no field builder exists.
        if (nbInternalBuilder_ == null) {
          result.nbInternal_ = nbInternal_;
        } else {
          result.nbInternal_ = nbInternalBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        // nbExtension_ is read only while no field builder exists.
        if (nbExtensionBuilder_ == null) {
          result.nbExtension_ = nbExtension_;
        } else {
          result.nbExtension_ = nbExtensionBuilder_.build();
        }
        // Hands this builder's list to the message: wrapping it and clearing 0x20 means a later
        // add on this builder copies first, so the built message's list never changes afterwards.
        if (replyStatusBuilder_ == null) {
          if (((bitField0_ & 0x00000020) == 0x00000020)) {
            replyStatus_ = java.util.Collections.unmodifiableList(replyStatus_);
            bitField0_ = (bitField0_ & ~0x00000020);
          }
          result.replyStatus_ = replyStatus_;
        } else {
          result.replyStatus_ = replyStatusBuilder_.build();
        }
        // The result gets only presence bits; this builder's 0x20 ownership bit never carries
        // over.
        result.bitField0_ = to_bitField0_;
        // Lets the library record that the builder's current state has been built.
        onBuilt();
        return result;
      }

      /**
       * Takes the typed path for another MessagePB; any other message type falls back to the base
       * class's reflective merge.
       */
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof MessagePB) {
          return mergeFrom((MessagePB)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(MessagePB other) {
        // Identity check against the shared default: merging an empty message changes nothing, so
        // it returns at once.
        if (other == MessagePB.getDefaultInstance()) return this;
        // Scalars overwrite, payloads merge field by field through the merge methods, and replies
        // are appended; e.g. merging a message with two replies into a builder holding one leaves
        // three, the builder's first.
        if (other.hasMessageType()) {
          setMessageType(other.getMessageType());
        }
        if (other.hasSbOFMessage()) {
          mergeSbOFMessage(other.getSbOFMessage());
        }
        if (other.hasNbCtlService()) {
          mergeNbCtlService(other.getNbCtlService());
        }
        if (other.hasNbInternal()) {
          mergeNbInternal(other.getNbInternal());
        }
        if (other.hasNbExtension()) {
          mergeNbExtension(other.getNbExtension());
        }
        if (replyStatusBuilder_ == null) {
          if (!other.replyStatus_.isEmpty()) {
            // With no entries of its own, the builder simply shares the other message's list;
            // clearing 0x20 marks it as not owned, so the next change copies it before writing.
            if (replyStatus_.isEmpty()) {
              replyStatus_ = other.replyStatus_;
              bitField0_ = (bitField0_ & ~0x00000020);
            } else {
              ensureReplyStatusIsMutable();
              replyStatus_.addAll(other.replyStatus_);
            }
            onChanged();
          }
        } else {
          if (!other.replyStatus_.isEmpty()) {
            // The same sharing shortcut when a field builder exists but is empty: it is discarded
            // and recreated over the shared list only if the library flag requires field builders.
            if (replyStatusBuilder_.isEmpty()) {
              replyStatusBuilder_.dispose();
              replyStatusBuilder_ = null;
              replyStatus_ = other.replyStatus_;
              bitField0_ = (bitField0_ & ~0x00000020);
              replyStatusBuilder_ = 
                com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders ?
                   getReplyStatusFieldBuilder() : null;
            } else {
              replyStatusBuilder_.addAllMessages(other.replyStatus_);
            }
          }
        }
        // The other message's unknown fields are merged too, so nothing read from the wire is
        // dropped.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Same checks as MessagePB.isInitialized but without caching, since a builder can still
       * change.
       */
      public final boolean isInitialized() {
        if (!hasMessageType()) {
          
          return false;
        }
        if (hasSbOFMessage()) {
          if (!getSbOFMessage().isInitialized()) {
            
            return false;
          }
        }
        if (hasNbCtlService()) {
          if (!getNbCtlService().isInitialized()) {
            
            return false;
          }
        }
        if (hasNbInternal()) {
          if (!getNbInternal().isInitialized()) {
            
            return false;
          }
        }
        if (hasNbExtension()) {
          if (!getNbExtension().isInitialized()) {
            
            return false;
          }
        }
        for (int i = 0; i < getReplyStatusCount(); i++) {
          if (!getReplyStatus(i).isInitialized()) {
            
            return false;
          }
        }
        return true;
      }

      /**
       * Parses a whole message first and then merges it, so repeated payloads follow the usual
       * merge rules; on a parse error the partial message is merged in the finally block before
       * the exception propagates, so the builder keeps everything read before the failure.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        MessagePB parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          parsedMessage = (MessagePB) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Bits 0x01 to 0x10 are presence, as in the message; 0x20 here means the builder owns a
       * mutable replyStatus_ list rather than presence.
       */
      private int bitField0_;

      // required .MessagePB.MessageType messageType = 1;
      private MessageType messageType_ = MessageType.SBOFMessageType;
      /**
       * <code>required .MessagePB.MessageType messageType = 1;</code>
       */
      public boolean hasMessageType() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * <code>required .MessagePB.MessageType messageType = 1;</code>
       */
      public MessageType getMessageType() {
        return messageType_;
      }
      /**
       * <code>required .MessagePB.MessageType messageType = 1;</code>
       */
      public Builder setMessageType(MessageType value) {
        // Null is rejected because writeTo would call getNumber on it; clearMessageType is the way
        // to unset the field.
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        messageType_ = value;
        // Reports the change to a parent builder, if there is one.
        onChanged();
        return this;
      }
      /**
       * <code>required .MessagePB.MessageType messageType = 1;</code>
       */
      public Builder clearMessageType() {
        // Clears presence and restores the default, so getMessageType still returns
        // SBOFMessageType afterwards.
        bitField0_ = (bitField0_ & ~0x00000001);
        messageType_ = MessageType.SBOFMessageType;
        onChanged();
        return this;
      }

      // optional .SBOFMessagePB sbOFMessage = 2;
      private SBOFMessagesPB.SBOFMessagePB sbOFMessage_ = SBOFMessagesPB.SBOFMessagePB.getDefaultInstance();
      /**
       * Null until getSbOFMessageBuilder or forced initialization creates it; from then on it owns
       * the value and sbOFMessage_ stays null.
       */
      private com.google.protobuf.SingleFieldBuilder<
          SBOFMessagesPB.SBOFMessagePB, SBOFMessagesPB.SBOFMessagePB.Builder, SBOFMessagesPB.SBOFMessagePBOrBuilder> sbOFMessageBuilder_;
      /**
       * <code>optional .SBOFMessagePB sbOFMessage = 2;</code>
       */
      public boolean hasSbOFMessage() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * <code>optional .SBOFMessagePB sbOFMessage = 2;</code>
       */
      public SBOFMessagesPB.SBOFMessagePB getSbOFMessage() {
        // Reads from whichever of the two holders currently owns the value.
        if (sbOFMessageBuilder_ == null) {
          return sbOFMessage_;
        } else {
          return sbOFMessageBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .SBOFMessagePB sbOFMessage = 2;</code>
       */
      public Builder setSbOFMessage(SBOFMessagesPB.SBOFMessagePB value) {
        // Replacing the value sets bit 0x02 even when the value passed is the default instance, so
        // hasSbOFMessage then returns true.
        if (sbOFMessageBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          sbOFMessage_ = value;
          onChanged();
        } else {
          sbOFMessageBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000002;
        return this;
      }
      /**
       * <code>optional .SBOFMessagePB sbOFMessage = 2;</code>
       */
      public Builder setSbOFMessage(
          SBOFMessagesPB.SBOFMessagePB.Builder builderForValue) {
        // builderForValue.build runs now, so later edits to that builder never reach this one, and
        // an incomplete value fails here.
        if (sbOFMessageBuilder_ == null) {
          sbOFMessage_ = builderForValue.build();
          onChanged();
        } else {
          sbOFMessageBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000002;
        return this;
      }
      /**
       * <code>optional .SBOFMessagePB sbOFMessage = 2;</code>
       */
      public Builder mergeSbOFMessage(SBOFMessagesPB.SBOFMessagePB value) {
        // On the plain path a present, non-default value is merged field by field; otherwise the
        // new value simply replaces it, which avoids a needless copy when nothing was set.
        if (sbOFMessageBuilder_ == null) {
          if (((bitField0_ & 0x00000002) == 0x00000002) &&
              sbOFMessage_ != SBOFMessagesPB.SBOFMessagePB.getDefaultInstance()) {
            sbOFMessage_ =
              SBOFMessagesPB.SBOFMessagePB.newBuilder(sbOFMessage_).mergeFrom(value).buildPartial();
          } else {
            sbOFMessage_ = value;
          }
          onChanged();
        } else {
          sbOFMessageBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000002;
        return this;
      }
      /**
       * <code>optional .SBOFMessagePB sbOFMessage = 2;</code>
       */
      public Builder clearSbOFMessage() {
        // Clears bit 0x02 after restoring the default, so the field is both absent and empty.
        if (sbOFMessageBuilder_ == null) {
          sbOFMessage_ = SBOFMessagesPB.SBOFMessagePB.getDefaultInstance();
          onChanged();
        } else {
          sbOFMessageBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000002);
        return this;
      }
      /**
       * <code>optional .SBOFMessagePB sbOFMessage = 2;</code>
       */
      public SBOFMessagesPB.SBOFMessagePB.Builder getSbOFMessageBuilder() {
        // Marks the field present before handing out the child builder, so asking for it counts as
        // setting the field even if nothing is edited.
        bitField0_ |= 0x00000002;
        onChanged();
        return getSbOFMessageFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .SBOFMessagePB sbOFMessage = 2;</code>
       */
      public SBOFMessagesPB.SBOFMessagePBOrBuilder getSbOFMessageOrBuilder() {
        // Prefers the field builder's live view, which reflects edits made through
        // getSbOFMessageBuilder.
        if (sbOFMessageBuilder_ != null) {
          return sbOFMessageBuilder_.getMessageOrBuilder();
        } else {
          return sbOFMessage_;
        }
      }
      /**
       * <code>optional .SBOFMessagePB sbOFMessage = 2;</code>
       */
      private com.google.protobuf.SingleFieldBuilder<
          SBOFMessagesPB.SBOFMessagePB, SBOFMessagesPB.SBOFMessagePB.Builder, SBOFMessagesPB.SBOFMessagePBOrBuilder> 
          getSbOFMessageFieldBuilder() {
        // Creates the field builder once, seeded with the current value and this builder as
        // parent; nulling sbOFMessage_ afterwards leaves a single owner for the value.
        if (sbOFMessageBuilder_ == null) {
          sbOFMessageBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              SBOFMessagesPB.SBOFMessagePB, SBOFMessagesPB.SBOFMessagePB.Builder, SBOFMessagesPB.SBOFMessagePBOrBuilder>(
                  sbOFMessage_,
                  getParentForChildren(),
                  isClean());
          sbOFMessage_ = null;
        }
        return sbOFMessageBuilder_;
      }

      // optional .NBCtlServicePB nbCtlService = 3;
      private NBCtlServicesPB.NBCtlServicePB nbCtlService_ = NBCtlServicesPB.NBCtlServicePB.getDefaultInstance();
      /**
       * Same single-owner rule as sbOFMessageBuilder_: once created, nbCtlService_ is null.
       */
      private com.google.protobuf.SingleFieldBuilder<
          NBCtlServicesPB.NBCtlServicePB, NBCtlServicesPB.NBCtlServicePB.Builder, NBCtlServicesPB.NBCtlServicePBOrBuilder> nbCtlServiceBuilder_;
      /**
       * <code>optional .NBCtlServicePB nbCtlService = 3;</code>
       */
      public boolean hasNbCtlService() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * <code>optional .NBCtlServicePB nbCtlService = 3;</code>
       */
      public NBCtlServicesPB.NBCtlServicePB getNbCtlService() {
        if (nbCtlServiceBuilder_ == null) {
          return nbCtlService_;
        } else {
          return nbCtlServiceBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .NBCtlServicePB nbCtlService = 3;</code>
       */
      public Builder setNbCtlService(NBCtlServicesPB.NBCtlServicePB value) {
        // Sets bit 0x04 whichever holder takes the value.
        if (nbCtlServiceBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          nbCtlService_ = value;
          onChanged();
        } else {
          nbCtlServiceBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000004;
        return this;
      }
      /**
       * <code>optional .NBCtlServicePB nbCtlService = 3;</code>
       */
      public Builder setNbCtlService(
          NBCtlServicesPB.NBCtlServicePB.Builder builderForValue) {
        // The passed builder is built immediately; later edits to it are not seen.
        if (nbCtlServiceBuilder_ == null) {
          nbCtlService_ = builderForValue.build();
          onChanged();
        } else {
          nbCtlServiceBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000004;
        return this;
      }
      /**
       * <code>optional .NBCtlServicePB nbCtlService = 3;</code>
       */
      public Builder mergeNbCtlService(NBCtlServicesPB.NBCtlServicePB value) {
        // Merges into a present non-default value, otherwise replaces it, then marks the field
        // present.
        if (nbCtlServiceBuilder_ == null) {
          if (((bitField0_ & 0x00000004) == 0x00000004) &&
              nbCtlService_ != NBCtlServicesPB.NBCtlServicePB.getDefaultInstance()) {
            nbCtlService_ =
              NBCtlServicesPB.NBCtlServicePB.newBuilder(nbCtlService_).mergeFrom(value).buildPartial();
          } else {
            nbCtlService_ = value;
          }
          onChanged();
        } else {
          nbCtlServiceBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000004;
        return this;
      }
      /**
       * <code>optional .NBCtlServicePB nbCtlService = 3;</code>
       */
      public Builder clearNbCtlService() {
        if (nbCtlServiceBuilder_ == null) {
          nbCtlService_ = NBCtlServicesPB.NBCtlServicePB.getDefaultInstance();
          onChanged();
        } else {
          nbCtlServiceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000004);
        return this;
      }
      /**
       * <code>optional .NBCtlServicePB nbCtlService = 3;</code>
       */
      public NBCtlServicesPB.NBCtlServicePB.Builder getNbCtlServiceBuilder() {
        // Marks nbCtlService present before returning the child builder.
        bitField0_ |= 0x00000004;
        onChanged();
        return getNbCtlServiceFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .NBCtlServicePB nbCtlService = 3;</code>
       */
      public NBCtlServicesPB.NBCtlServicePBOrBuilder getNbCtlServiceOrBuilder() {
        if (nbCtlServiceBuilder_ != null) {
          return nbCtlServiceBuilder_.getMessageOrBuilder();
        } else {
          return nbCtlService_;
        }
      }
      /**
       * <code>optional .NBCtlServicePB nbCtlService = 3;</code>
       */
      private com.google.protobuf.SingleFieldBuilder<
          NBCtlServicesPB.NBCtlServicePB, NBCtlServicesPB.NBCtlServicePB.Builder, NBCtlServicesPB.NBCtlServicePBOrBuilder> 
          getNbCtlServiceFieldBuilder() {
        // Moves ownership of the value into a new field builder on first call.
        if (nbCtlServiceBuilder_ == null) {
          nbCtlServiceBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              NBCtlServicesPB.NBCtlServicePB, NBCtlServicesPB.NBCtlServicePB.Builder, NBCtlServicesPB.NBCtlServicePBOrBuilder>(
                  nbCtlService_,
                  getParentForChildren(),
                  isClean());
          nbCtlService_ = null;
        }
        return nbCtlServiceBuilder_;
      }

      // optional .NBInternalMsgPB nbInternal = 4;
      private NBInternalPB.NBInternalMsgPB nbInternal_ = NBInternalPB.NBInternalMsgPB.getDefaultInstance();
      /**
       * Same single-owner rule: once created, nbInternal_ is null.
       */
      private com.google.protobuf.SingleFieldBuilder<
          NBInternalPB.NBInternalMsgPB, NBInternalPB.NBInternalMsgPB.Builder, NBInternalPB.NBInternalMsgPBOrBuilder> nbInternalBuilder_;
      /**
       * <code>optional .NBInternalMsgPB nbInternal = 4;</code>
       */
      public boolean hasNbInternal() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      /**
       * <code>optional .NBInternalMsgPB nbInternal = 4;</code>
       */
      public NBInternalPB.NBInternalMsgPB getNbInternal() {
        if (nbInternalBuilder_ == null) {
          return nbInternal_;
        } else {
          return nbInternalBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .NBInternalMsgPB nbInternal = 4;</code>
       */
      public Builder setNbInternal(NBInternalPB.NBInternalMsgPB value) {
        // Sets bit 0x08 whichever holder takes the value.
        if (nbInternalBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          nbInternal_ = value;
          onChanged();
        } else {
          nbInternalBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000008;
        return this;
      }
      /**
       * <code>optional .NBInternalMsgPB nbInternal = 4;</code>
       */
      public Builder setNbInternal(
          NBInternalPB.NBInternalMsgPB.Builder builderForValue) {
        if (nbInternalBuilder_ == null) {
          nbInternal_ = builderForValue.build();
          onChanged();
        } else {
          nbInternalBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000008;
        return this;
      }
      /**
       * <code>optional .NBInternalMsgPB nbInternal = 4;</code>
       */
      public Builder mergeNbInternal(NBInternalPB.NBInternalMsgPB value) {
        // Merges into a present non-default value, otherwise replaces it.
        if (nbInternalBuilder_ == null) {
          if (((bitField0_ & 0x00000008) == 0x00000008) &&
              nbInternal_ != NBInternalPB.NBInternalMsgPB.getDefaultInstance()) {
            nbInternal_ =
              NBInternalPB.NBInternalMsgPB.newBuilder(nbInternal_).mergeFrom(value).buildPartial();
          } else {
            nbInternal_ = value;
          }
          onChanged();
        } else {
          nbInternalBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000008;
        return this;
      }
      /**
       * <code>optional .NBInternalMsgPB nbInternal = 4;</code>
       */
      public Builder clearNbInternal() {
        if (nbInternalBuilder_ == null) {
          nbInternal_ = NBInternalPB.NBInternalMsgPB.getDefaultInstance();
          onChanged();
        } else {
          nbInternalBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000008);
        return this;
      }
      /**
       * <code>optional .NBInternalMsgPB nbInternal = 4;</code>
       */
      public NBInternalPB.NBInternalMsgPB.Builder getNbInternalBuilder() {
        // Marks nbInternal present before returning the child builder.
        bitField0_ |= 0x00000008;
        onChanged();
        return getNbInternalFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .NBInternalMsgPB nbInternal = 4;</code>
       */
      public NBInternalPB.NBInternalMsgPBOrBuilder getNbInternalOrBuilder() {
        if (nbInternalBuilder_ != null) {
          return nbInternalBuilder_.getMessageOrBuilder();
        } else {
          return nbInternal_;
        }
      }
      /**
       * <code>optional .NBInternalMsgPB nbInternal = 4;</code>
       */
      private com.google.protobuf.SingleFieldBuilder<
          NBInternalPB.NBInternalMsgPB, NBInternalPB.NBInternalMsgPB.Builder, NBInternalPB.NBInternalMsgPBOrBuilder> 
          getNbInternalFieldBuilder() {
        // Moves ownership of the value into a new field builder on first call.
        if (nbInternalBuilder_ == null) {
          nbInternalBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              NBInternalPB.NBInternalMsgPB, NBInternalPB.NBInternalMsgPB.Builder, NBInternalPB.NBInternalMsgPBOrBuilder>(
                  nbInternal_,
                  getParentForChildren(),
                  isClean());
          nbInternal_ = null;
        }
        return nbInternalBuilder_;
      }

      // optional .NBExtensionPB nbExtension = 5;
      private NBExtensionsPB.NBExtensionPB nbExtension_ = NBExtensionsPB.NBExtensionPB.getDefaultInstance();
      /**
       * Same single-owner rule: once created, nbExtension_ is null.
       */
      private com.google.protobuf.SingleFieldBuilder<
          NBExtensionsPB.NBExtensionPB, NBExtensionsPB.NBExtensionPB.Builder, NBExtensionsPB.NBExtensionPBOrBuilder> nbExtensionBuilder_;
      /**
       * <code>optional .NBExtensionPB nbExtension = 5;</code>
       */
      public boolean hasNbExtension() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      /**
       * <code>optional .NBExtensionPB nbExtension = 5;</code>
       */
      public NBExtensionsPB.NBExtensionPB getNbExtension() {
        if (nbExtensionBuilder_ == null) {
          return nbExtension_;
        } else {
          return nbExtensionBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .NBExtensionPB nbExtension = 5;</code>
       */
      public Builder setNbExtension(NBExtensionsPB.NBExtensionPB value) {
        // Sets bit 0x10 whichever holder takes the value.
        if (nbExtensionBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          nbExtension_ = value;
          onChanged();
        } else {
          nbExtensionBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000010;
        return this;
      }
      /**
       * <code>optional .NBExtensionPB nbExtension = 5;</code>
       */
      public Builder setNbExtension(
          NBExtensionsPB.NBExtensionPB.Builder builderForValue) {
        if (nbExtensionBuilder_ == null) {
          nbExtension_ = builderForValue.build();
          onChanged();
        } else {
          nbExtensionBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000010;
        return this;
      }
      /**
       * <code>optional .NBExtensionPB nbExtension = 5;</code>
       */
      public Builder mergeNbExtension(NBExtensionsPB.NBExtensionPB value) {
        // Merges into a present non-default value, otherwise replaces it.
        if (nbExtensionBuilder_ == null) {
          if (((bitField0_ & 0x00000010) == 0x00000010) &&
              nbExtension_ != NBExtensionsPB.NBExtensionPB.getDefaultInstance()) {
            nbExtension_ =
              NBExtensionsPB.NBExtensionPB.newBuilder(nbExtension_).mergeFrom(value).buildPartial();
          } else {
            nbExtension_ = value;
          }
          onChanged();
        } else {
          nbExtensionBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000010;
        return this;
      }
      /**
       * <code>optional .NBExtensionPB nbExtension = 5;</code>
       */
      public Builder clearNbExtension() {
        if (nbExtensionBuilder_ == null) {
          nbExtension_ = NBExtensionsPB.NBExtensionPB.getDefaultInstance();
          onChanged();
        } else {
          nbExtensionBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000010);
        return this;
      }
      /**
       * <code>optional .NBExtensionPB nbExtension = 5;</code>
       */
      public NBExtensionsPB.NBExtensionPB.Builder getNbExtensionBuilder() {
        // Marks nbExtension present before returning the child builder.
        bitField0_ |= 0x00000010;
        onChanged();
        return getNbExtensionFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .NBExtensionPB nbExtension = 5;</code>
       */
      public NBExtensionsPB.NBExtensionPBOrBuilder getNbExtensionOrBuilder() {
        if (nbExtensionBuilder_ != null) {
          return nbExtensionBuilder_.getMessageOrBuilder();
        } else {
          return nbExtension_;
        }
      }
      /**
       * <code>optional .NBExtensionPB nbExtension = 5;</code>
       */
      private com.google.protobuf.SingleFieldBuilder<
          NBExtensionsPB.NBExtensionPB, NBExtensionsPB.NBExtensionPB.Builder, NBExtensionsPB.NBExtensionPBOrBuilder> 
          getNbExtensionFieldBuilder() {
        // Moves ownership of the value into a new field builder on first call.
        if (nbExtensionBuilder_ == null) {
          nbExtensionBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              NBExtensionsPB.NBExtensionPB, NBExtensionsPB.NBExtensionPB.Builder, NBExtensionsPB.NBExtensionPBOrBuilder>(
                  nbExtension_,
                  getParentForChildren(),
                  isClean());
          nbExtension_ = null;
        }
        return nbExtensionBuilder_;
      }

      // repeated .StatusReplyPB replyStatus = 6;
      private java.util.List<StatusReplyPB> replyStatus_ =
        java.util.Collections.emptyList();
      /**
       * Copy-on-write: the list may be the shared empty list or another message's unmodifiable
       * list, so it is copied into a new ArrayList and 0x20 is set, and only the first write after
       * that pays for the copy.
       */
      private void ensureReplyStatusIsMutable() {
        if (!((bitField0_ & 0x00000020) == 0x00000020)) {
          replyStatus_ = new java.util.ArrayList<StatusReplyPB>(replyStatus_);
          bitField0_ |= 0x00000020;
         }
      }

      /**
       * Once created it owns the entries and replyStatus_ is null.
       */
      private com.google.protobuf.RepeatedFieldBuilder<
          StatusReplyPB, StatusReplyPB.Builder, StatusReplyPBOrBuilder> replyStatusBuilder_;

      /**
       * <code>repeated .StatusReplyPB replyStatus = 6;</code>
       */
      public java.util.List<StatusReplyPB> getReplyStatusList() {
        // Wrapped so callers cannot write past ensureReplyStatusIsMutable.
        if (replyStatusBuilder_ == null) {
          return java.util.Collections.unmodifiableList(replyStatus_);
        } else {
          return replyStatusBuilder_.getMessageList();
        }
      }
      /**
       * <code>repeated .StatusReplyPB replyStatus = 6;</code>
       */
      public int getReplyStatusCount() {
        if (replyStatusBuilder_ == null) {
          return replyStatus_.size();
        } else {
          return replyStatusBuilder_.getCount();
        }
      }
      /**
       * <code>repeated .StatusReplyPB replyStatus = 6;</code>
       */
      public StatusReplyPB getReplyStatus(int index) {
        if (replyStatusBuilder_ == null) {
          return replyStatus_.get(index);
        } else {
          return replyStatusBuilder_.getMessage(index);
        }
      }
      /**
       * <code>repeated .StatusReplyPB replyStatus = 6;</code>
       */
      public Builder setReplyStatus(
          int index, StatusReplyPB value) {
        if (replyStatusBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureReplyStatusIsMutable();
          // set keeps the size, so an index outside 0 to size minus 1 throws
          // IndexOutOfBoundsException.
          replyStatus_.set(index, value);
          onChanged();
        } else {
          replyStatusBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .StatusReplyPB replyStatus = 6;</code>
       */
      public Builder setReplyStatus(
          int index, StatusReplyPB.Builder builderForValue) {
        if (replyStatusBuilder_ == null) {
          ensureReplyStatusIsMutable();
          replyStatus_.set(index, builderForValue.build());
          onChanged();
        } else {
          replyStatusBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .StatusReplyPB replyStatus = 6;</code>
       */
      public Builder addReplyStatus(StatusReplyPB value) {
        if (replyStatusBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureReplyStatusIsMutable();
          // Appends at the end; duplicates are allowed and kept as separate entries.
          replyStatus_.add(value);
          onChanged();
        } else {
          replyStatusBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * <code>repeated .StatusReplyPB replyStatus = 6;</code>
       */
      public Builder addReplyStatus(
          int index, StatusReplyPB value) {
        if (replyStatusBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureReplyStatusIsMutable();
          // index may equal the current size, which appends.
          replyStatus_.add(index, value);
          onChanged();
        } else {
          replyStatusBuilder_.addMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .StatusReplyPB replyStatus = 6;</code>
       */
      public Builder addReplyStatus(
          StatusReplyPB.Builder builderForValue) {
        if (replyStatusBuilder_ == null) {
          ensureReplyStatusIsMutable();
          replyStatus_.add(builderForValue.build());
          onChanged();
        } else {
          replyStatusBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .StatusReplyPB replyStatus = 6;</code>
       */
      public Builder addReplyStatus(
          int index, StatusReplyPB.Builder builderForValue) {
        if (replyStatusBuilder_ == null) {
          ensureReplyStatusIsMutable();
          replyStatus_.add(index, builderForValue.build());
          onChanged();
        } else {
          replyStatusBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .StatusReplyPB replyStatus = 6;</code>
       */
      public Builder addAllReplyStatus(
          Iterable<? extends StatusReplyPB> values) {
        if (replyStatusBuilder_ == null) {
          ensureReplyStatusIsMutable();
          // The copy comes first so the base builder's addAll helper writes into the owned list.
          super.addAll(values, replyStatus_);
          onChanged();
        } else {
          replyStatusBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * <code>repeated .StatusReplyPB replyStatus = 6;</code>
       */
      public Builder clearReplyStatus() {
        if (replyStatusBuilder_ == null) {
          // Returns to the shared empty list and clears 0x20, so a later add allocates a new list.
          replyStatus_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000020);
          onChanged();
        } else {
          replyStatusBuilder_.clear();
        }
        return this;
      }
      /**
       * <code>repeated .StatusReplyPB replyStatus = 6;</code>
       */
      public Builder removeReplyStatus(int index) {
        if (replyStatusBuilder_ == null) {
          ensureReplyStatusIsMutable();
          // Removing shifts later entries down by one.
          replyStatus_.remove(index);
          onChanged();
        } else {
          replyStatusBuilder_.remove(index);
        }
        return this;
      }
      /**
       * <code>repeated .StatusReplyPB replyStatus = 6;</code>
       */
      public StatusReplyPB.Builder getReplyStatusBuilder(
          int index) {
        // Switches the whole list to field-builder mode for good, then returns a live builder for
        // that entry; edits through it show up in the next build.
        return getReplyStatusFieldBuilder().getBuilder(index);
      }
      /**
       * <code>repeated .StatusReplyPB replyStatus = 6;</code>
       */
      public StatusReplyPBOrBuilder getReplyStatusOrBuilder(
          int index) {
        // Reads the entry from whichever holder currently owns the list.
        if (replyStatusBuilder_ == null) {
          return replyStatus_.get(index);  } else {
          return replyStatusBuilder_.getMessageOrBuilder(index);
        }
      }
      /**
       * <code>repeated .StatusReplyPB replyStatus = 6;</code>
       */
      public java.util.List<? extends StatusReplyPBOrBuilder> 
          getReplyStatusOrBuilderList() {
        if (replyStatusBuilder_ != null) {
          return replyStatusBuilder_.getMessageOrBuilderList();
        } else {
          return java.util.Collections.unmodifiableList(replyStatus_);
        }
      }
      /**
       * <code>repeated .StatusReplyPB replyStatus = 6;</code>
       */
      public StatusReplyPB.Builder addReplyStatusBuilder() {
        // Appends a default entry and returns its builder; the entry stays in the list even if the
        // returned builder is never touched.
        return getReplyStatusFieldBuilder().addBuilder(
            StatusReplyPB.getDefaultInstance());
      }
      /**
       * <code>repeated .StatusReplyPB replyStatus = 6;</code>
       */
      public StatusReplyPB.Builder addReplyStatusBuilder(
          int index) {
        return getReplyStatusFieldBuilder().addBuilder(
            index, StatusReplyPB.getDefaultInstance());
      }
      /**
       * <code>repeated .StatusReplyPB replyStatus = 6;</code>
       */
      public java.util.List<StatusReplyPB.Builder> 
          getReplyStatusBuilderList() {
        // Forces field-builder mode and returns the live builders, one per entry.
        return getReplyStatusFieldBuilder().getBuilderList();
      }
      /**
       * The second argument tells the field builder whether the list it receives is already this
       * builder's own copy and so may be written to directly.
       */
      private com.google.protobuf.RepeatedFieldBuilder<
          StatusReplyPB, StatusReplyPB.Builder, StatusReplyPBOrBuilder> 
          getReplyStatusFieldBuilder() {
        if (replyStatusBuilder_ == null) {
          replyStatusBuilder_ = new com.google.protobuf.RepeatedFieldBuilder<
              StatusReplyPB, StatusReplyPB.Builder, StatusReplyPBOrBuilder>(
                  replyStatus_,
                  ((bitField0_ & 0x00000020) == 0x00000020),
                  getParentForChildren(),
                  isClean());
          replyStatus_ = null;
        }
        return replyStatusBuilder_;
      }

      // @@protoc_insertion_point(builder_scope:MessagePB)
    }

    static {
      defaultInstance = new MessagePB(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:MessagePB)
  }

  /**
   * Read-only view shared by StatusReplyPB and its Builder; every field here is optional.
   */
  public interface StatusReplyPBOrBuilder
      extends com.google.protobuf.MessageOrBuilder {

    // optional .StatusReplyPB.StatusEnum status = 1 [default = SUCCESS];
    /**
     * <code>optional .StatusReplyPB.StatusEnum status = 1 [default = SUCCESS];</code>
     */
    boolean hasStatus();
    /**
     * <code>optional .StatusReplyPB.StatusEnum status = 1 [default = SUCCESS];</code>
     */
    StatusReplyPB.StatusEnum getStatus();

    // optional .MessagePB.MessageType messageType = 2;
    /**
     * <code>optional .MessagePB.MessageType messageType = 2;</code>
     */
    boolean hasMessageType();
    /**
     * <code>optional .MessagePB.MessageType messageType = 2;</code>
     */
    MessagePB.MessageType getMessageType();

    // optional uint32 subtype = 3;
    /**
     * <code>optional uint32 subtype = 3;</code>
     */
    boolean hasSubtype();
    /**
     * <code>optional uint32 subtype = 3;</code>
     */
    int getSubtype();

    // optional uint32 code = 4;
    /**
     * <code>optional uint32 code = 4;</code>
     */
    boolean hasCode();
    /**
     * <code>optional uint32 code = 4;</code>
     */
    int getCode();

    // optional .MessagePB source = 5;
    /**
     * <code>optional .MessagePB source = 5;</code>
     */
    boolean hasSource();
    /**
     * <code>optional .MessagePB source = 5;</code>
     */
    MessagePB getSource();
    /**
     * <code>optional .MessagePB source = 5;</code>
     */
    MessagePBOrBuilder getSourceOrBuilder();

    // optional .ValuePB detail = 6;
    /**
     * <code>optional .ValuePB detail = 6;</code>
     */
    boolean hasDetail();
    /**
     * <code>optional .ValuePB detail = 6;</code>
     */
    ValuesPB.ValuePB getDetail();
    /**
     * <code>optional .ValuePB detail = 6;</code>
     */
    ValuesPB.ValuePBOrBuilder getDetailOrBuilder();
  }
  /**
   * Protobuf type {@code StatusReplyPB}
   */
  public static final class StatusReplyPB extends
      com.google.protobuf.GeneratedMessage implements
      // @@protoc_insertion_point(message_implements:StatusReplyPB)
      StatusReplyPBOrBuilder {
    // Use StatusReplyPB.newBuilder() to construct.
    private StatusReplyPB(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      // Used only by Builder.buildPartial, which assigns all fields right after.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only for the default instance in the static block.
     */
    private StatusReplyPB(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    /**
     * Shared empty reply, compared by identity in Builder.mergeFrom.
     */
    private static final StatusReplyPB defaultInstance;
    public static StatusReplyPB getDefaultInstance() {
      return defaultInstance;
    }

    public StatusReplyPB getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Keeps unknown fields and out-of-range enum numbers so they are written back unchanged.
     */
    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    private StatusReplyPB(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // No repeated fields here, so unlike MessagePB no local ownership flag is needed.
      initFields();
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            // Tag 8 is field 1; a number outside 1 to 4 is kept as unknown field 1 and leaves
            // status at SUCCESS with its bit clear.
            case 8: {
              int rawValue = input.readEnum();
              StatusEnum value = StatusEnum.valueOf(rawValue);
              if (value == null) {
                unknownFields.mergeVarintField(1, rawValue);
              } else {
                bitField0_ |= 0x00000001;
                status_ = value;
              }
              break;
            }
            // Tag 16 is field 2, using MessagePB's enum; an unknown number goes to unknown field
            // 2.
            case 16: {
              int rawValue = input.readEnum();
              MessagePB.MessageType value = MessagePB.MessageType.valueOf(rawValue);
              if (value == null) {
                unknownFields.mergeVarintField(2, rawValue);
              } else {
                bitField0_ |= 0x00000002;
                messageType_ = value;
              }
              break;
            }
            // Tag 24 is field 3 as uint32; a value above 2147483647 reads as a negative int, e.g.
            // 3000000000 becomes -1294967296, and writeUInt32 writes it back as the same unsigned
            // value.
            case 24: {
              bitField0_ |= 0x00000004;
              subtype_ = input.readUInt32();
              break;
            }
            // Tag 32 is field 4, read as uint32 like subtype.
            case 32: {
              bitField0_ |= 0x00000008;
              code_ = input.readUInt32();
              break;
            }
            // Tag 42 is field 5, a full MessagePB, so parsing recurses into it and from there into
            // its replies; the stream's recursion limit bounds how deep that goes.
            case 42: {
              MessagePB.Builder subBuilder = null;
              if (((bitField0_ & 0x00000010) == 0x00000010)) {
                subBuilder = source_.toBuilder();
              }
              source_ = input.readMessage(MessagePB.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(source_);
                source_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000010;
              break;
            }
            // Tag 50 is field 6; a repeated occurrence merges into the earlier one.
            case 50: {
              ValuesPB.ValuePB.Builder subBuilder = null;
              if (((bitField0_ & 0x00000020) == 0x00000020)) {
                subBuilder = detail_.toBuilder();
              }
              detail_ = input.readMessage(ValuesPB.ValuePB.PARSER, extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(detail_);
                detail_ = subBuilder.buildPartial();
              }
              bitField0_ |= 0x00000020;
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Attaches the partial reply so Builder.mergeFrom can keep what was read.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on both success and failure so the unknown fields are always frozen.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Returns the second message descriptor stored by the assigner.
     */
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return NorthboundAPIPB.internal_static_StatusReplyPB_descriptor;
    }

    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return NorthboundAPIPB.internal_static_StatusReplyPB_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              StatusReplyPB.class, StatusReplyPB.Builder.class);
    }

    /**
     * Entry point for every parseFrom variant of this type; parsePartialFrom uses the stream
     * constructor.
     */
    public static com.google.protobuf.Parser<StatusReplyPB> PARSER =
        new com.google.protobuf.AbstractParser<StatusReplyPB>() {
      public StatusReplyPB parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new StatusReplyPB(input, extensionRegistry);
      }
    };

    @Override
    public com.google.protobuf.Parser<StatusReplyPB> getParserForType() {
      return PARSER;
    }

    /**
     * Protobuf enum {@code StatusReplyPB.StatusEnum}
     */
    public enum StatusEnum
        implements com.google.protobuf.ProtocolMessageEnum {
      /**
       * <code>SUCCESS = 1;</code>
       */
      SUCCESS(0, 1),
      /**
       * <code>INFO = 2;</code>
       */
      INFO(1, 2),
      /**
       * <code>WARNING = 3;</code>
       */
      WARNING(2, 3),
      /**
       * <code>ERROR = 4;</code>
       */
      ERROR(3, 4),
      ;

      /**
       * <code>SUCCESS = 1;</code>
       */
      public static final int SUCCESS_VALUE = 1;
      /**
       * <code>INFO = 2;</code>
       */
      public static final int INFO_VALUE = 2;
      /**
       * <code>WARNING = 3;</code>
       */
      public static final int WARNING_VALUE = 3;
      /**
       * <code>ERROR = 4;</code>
       */
      public static final int ERROR_VALUE = 4;


      /**
       * Returns the wire number; e.g. ERROR gives 4 though its ordinal is 3.
       */
      public final int getNumber() { return value; }

      /**
       * Numbers outside 1 to 4 give null, which parsing keeps as an unknown field.
       */
      public static StatusEnum valueOf(int value) {
        switch (value) {
          case 1: return SUCCESS;
          case 2: return INFO;
          case 3: return WARNING;
          case 4: return ERROR;
          default: return null;
        }
      }

      public static com.google.protobuf.Internal.EnumLiteMap<StatusEnum>
          internalGetValueMap() {
        return internalValueMap;
      }
      /**
       * Delegates to valueOf so both lookups agree.
       */
      private static com.google.protobuf.Internal.EnumLiteMap<StatusEnum>
          internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<StatusEnum>() {
              public StatusEnum findValueByNumber(int number) {
                return StatusEnum.valueOf(number);
              }
            };

      public final com.google.protobuf.Descriptors.EnumValueDescriptor
          getValueDescriptor() {
        // Selects by index, which is one less than the wire number for each constant here.
        return getDescriptor().getValues().get(index);
      }
      public final com.google.protobuf.Descriptors.EnumDescriptor
          getDescriptorForType() {
        return getDescriptor();
      }
      public static final com.google.protobuf.Descriptors.EnumDescriptor
          getDescriptor() {
        // StatusEnum is the only enum declared inside StatusReplyPB, hence position 0.
        return StatusReplyPB.getDescriptor().getEnumTypes().get(0);
      }

      /**
       * Cached because values() returns a new array on each call.
       */
      private static final StatusEnum[] VALUES = values();

      /**
       * Rejects descriptors of other enums, then maps by index.
       */
      public static StatusEnum valueOf(
          com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
        if (desc.getType() != getDescriptor()) {
          throw new IllegalArgumentException(
            "EnumValueDescriptor is not for this type.");
        }
        return VALUES[desc.getIndex()];
      }

      private final int index;
      private final int value;

      private StatusEnum(int index, int value) {
        this.index = index;
        this.value = value;
      }

      // @@protoc_insertion_point(enum_scope:StatusReplyPB.StatusEnum)
    }

    /**
     * Presence bits: 0x01 status, 0x02 messageType, 0x04 subtype, 0x08 code, 0x10 source, 0x20
     * detail.
     */
    private int bitField0_;
    // optional .StatusReplyPB.StatusEnum status = 1 [default = SUCCESS];
    public static final int STATUS_FIELD_NUMBER = 1;
    /**
     * Defaults to SUCCESS, so getStatus returns SUCCESS both when set so and when absent;
     * hasStatus tells them apart.
     */
    private StatusEnum status_;
    /**
     * <code>optional .StatusReplyPB.StatusEnum status = 1 [default = SUCCESS];</code>
     *
     * <pre>
     * defaults to SUCCESS
     * </pre>
     */
    public boolean hasStatus() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>optional .StatusReplyPB.StatusEnum status = 1 [default = SUCCESS];</code>
     *
     * <pre>
     * defaults to SUCCESS
     * </pre>
     */
    public StatusEnum getStatus() {
      return status_;
    }

    // optional .MessagePB.MessageType messageType = 2;
    public static final int MESSAGETYPE_FIELD_NUMBER = 2;
    /**
     * Optional here, unlike the required field in MessagePB; absent means SBOFMessageType with bit
     * 0x02 clear.
     */
    private MessagePB.MessageType messageType_;
    /**
     * <code>optional .MessagePB.MessageType messageType = 2;</code>
     */
    public boolean hasMessageType() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>optional .MessagePB.MessageType messageType = 2;</code>
     */
    public MessagePB.MessageType getMessageType() {
      return messageType_;
    }

    // optional uint32 subtype = 3;
    public static final int SUBTYPE_FIELD_NUMBER = 3;
    /**
     * Unsigned on the wire but stored in a signed int, so values above 2147483647 appear negative.
     */
    private int subtype_;
    /**
     * <code>optional uint32 subtype = 3;</code>
     */
    public boolean hasSubtype() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>optional uint32 subtype = 3;</code>
     */
    public int getSubtype() {
      return subtype_;
    }

    // optional uint32 code = 4;
    public static final int CODE_FIELD_NUMBER = 4;
    /**
     * Unsigned like subtype_; 0 is both the default and a valid explicit value, so hasCode is
     * needed to tell them apart.
     */
    private int code_;
    /**
     * <code>optional uint32 code = 4;</code>
     */
    public boolean hasCode() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>optional uint32 code = 4;</code>
     */
    public int getCode() {
      return code_;
    }

    // optional .MessagePB source = 5;
    public static final int SOURCE_FIELD_NUMBER = 5;
    /**
     * A whole MessagePB, so a reply can carry the message it answers; absent means the default
     * MessagePB.
     */
    private MessagePB source_;
    /**
     * <code>optional .MessagePB source = 5;</code>
     */
    public boolean hasSource() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * <code>optional .MessagePB source = 5;</code>
     */
    public MessagePB getSource() {
      return source_;
    }
    /**
     * <code>optional .MessagePB source = 5;</code>
     */
    public MessagePBOrBuilder getSourceOrBuilder() {
      return source_;
    }

    // optional .ValuePB detail = 6;
    public static final int DETAIL_FIELD_NUMBER = 6;
    /**
     * Absent means the default ValuePB with bit 0x20 clear.
     */
    private ValuesPB.ValuePB detail_;
    /**
     * <code>optional .ValuePB detail = 6;</code>
     */
    public boolean hasDetail() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    /**
     * <code>optional .ValuePB detail = 6;</code>
     */
    public ValuesPB.ValuePB getDetail() {
      return detail_;
    }
    /**
     * <code>optional .ValuePB detail = 6;</code>
     */
    public ValuesPB.ValuePBOrBuilder getDetailOrBuilder() {
      return detail_;
    }

    /**
     * Sets the schema defaults without touching presence bits.
     */
    private void initFields() {
      status_ = StatusEnum.SUCCESS;
      messageType_ = MessagePB.MessageType.SBOFMessageType;
      subtype_ = 0;
      code_ = 0;
      source_ = MessagePB.getDefaultInstance();
      detail_ = ValuesPB.ValuePB.getDefaultInstance();
    }
    /**
     * Same -1, 0, 1 caching scheme as MessagePB, sound because the reply is immutable.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * No field here is required, so an empty reply is complete; only a present source or detail
     * can make it incomplete.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      if (hasSource()) {
        if (!getSource().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      if (hasDetail()) {
        if (!getDetail().isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fills the cached sizes of this reply and its nested messages before writing length
      // prefixes.
      getSerializedSize();
      // Written only when the bit is set, so an absent status costs nothing and an explicit
      // SUCCESS costs 2 bytes.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeEnum(1, status_.getNumber());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeEnum(2, messageType_.getNumber());
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeUInt32(3, subtype_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeUInt32(4, code_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeMessage(5, source_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeMessage(6, detail_);
      }
      getUnknownFields().writeTo(output);
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // E.g. status ERROR, number 4, adds 1 tag byte plus 1 value byte.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(1, status_.getNumber());
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(2, messageType_.getNumber());
      }
      // computeUInt32Size treats the int as unsigned: 0 to 127 takes one byte after the tag, while
      // -1294967296 (3000000000 unsigned) takes five, six bytes in all.
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(3, subtype_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(4, code_);
      }
      // A present source adds its full nested size, including its own replies.
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(5, source_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(6, detail_);
      }
      // Unknown fields are counted to match what writeTo emits.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Fixed value so Java serialization compatibility does not depend on the class shape.
     */
    private static final long serialVersionUID = 0L;
    @Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * All parse variants delegate to PARSER; only an incomplete source or detail can fail the
     * final check here.
     */
    public static StatusReplyPB parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static StatusReplyPB parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static StatusReplyPB parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static StatusReplyPB parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static StatusReplyPB parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static StatusReplyPB parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix and then that many bytes.
     */
    public static StatusReplyPB parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static StatusReplyPB parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static StatusReplyPB parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static StatusReplyPB parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * Starts from an empty builder with every bit clear.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies only the prototype's present fields.
     */
    public static Builder newBuilder(StatusReplyPB prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Used when this reply is edited inside a parent builder.
     */
    @Override
    protected Builder newBuilderForType(
        com.google.protobuf.GeneratedMessage.BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code StatusReplyPB}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements StatusReplyPBOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return NorthboundAPIPB.internal_static_StatusReplyPB_descriptor;
      }

      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return NorthboundAPIPB.internal_static_StatusReplyPB_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                StatusReplyPB.class, StatusReplyPB.Builder.class);
      }

      // Construct using NorthboundAPIPB.StatusReplyPB.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          com.google.protobuf.GeneratedMessage.BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * With the library flag set, source and detail switch to field builders at once.
       */
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessage.alwaysUseFieldBuilders) {
          getSourceFieldBuilder();
          getDetailFieldBuilder();
        }
      }
      /**
       * Private factory used by newBuilder and clone.
       */
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets scalars and enums to their defaults and clears each bit; nested fields owned by a
       * field builder are cleared through it.
       */
      public Builder clear() {
        super.clear();
        status_ = StatusEnum.SUCCESS;
        bitField0_ = (bitField0_ & ~0x00000001);
        messageType_ = MessagePB.MessageType.SBOFMessageType;
        bitField0_ = (bitField0_ & ~0x00000002);
        subtype_ = 0;
        bitField0_ = (bitField0_ & ~0x00000004);
        code_ = 0;
        bitField0_ = (bitField0_ & ~0x00000008);
        if (sourceBuilder_ == null) {
          source_ = MessagePB.getDefaultInstance();
        } else {
          sourceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000010);
        if (detailBuilder_ == null) {
          detail_ = ValuesPB.ValuePB.getDefaultInstance();
        } else {
          detailBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000020);
        return this;
      }

      /**
       * Goes through buildPartial, so it works on an incomplete builder.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return NorthboundAPIPB.internal_static_StatusReplyPB_descriptor;
      }

      public StatusReplyPB getDefaultInstanceForType() {
        return StatusReplyPB.getDefaultInstance();
      }

      /**
       * Can fail only through a present but incomplete source or detail.
       */
      public StatusReplyPB build() {
        StatusReplyPB result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies each field and translates presence bits into the new reply.
       */
      public StatusReplyPB buildPartial() {
        StatusReplyPB result = new StatusReplyPB(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        // Copied even when the bit is clear, so getStatus never returns null.
        result.status_ = status_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.messageType_ = messageType_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.subtype_ = subtype_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.code_ = code_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        // Takes the value from the field builder when one owns source.
        if (sourceBuilder_ == null) {
          result.source_ = source_;
        } else {
          result.source_ = sourceBuilder_.build();
        }
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        if (detailBuilder_ == null) {
          result.detail_ = detail_;
        } else {
          result.detail_ = detailBuilder_.build();
        }
        // Only the presence bits reach the reply.
        result.bitField0_ = to_bitField0_;
        onBuilt();
        return result;
      }

      /**
       * Typed path for StatusReplyPB; other types use the base class's reflective merge.
       */
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof StatusReplyPB) {
          return mergeFrom((StatusReplyPB)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Status, messageType, subtype and code overwrite when present in other, while source and
       * detail merge field by field.
       */
      public Builder mergeFrom(StatusReplyPB other) {
        // Skips the work when other is the shared empty reply.
        if (other == StatusReplyPB.getDefaultInstance()) return this;
        if (other.hasStatus()) {
          setStatus(other.getStatus());
        }
        if (other.hasMessageType()) {
          setMessageType(other.getMessageType());
        }
        if (other.hasSubtype()) {
          setSubtype(other.getSubtype());
        }
        if (other.hasCode()) {
          setCode(other.getCode());
        }
        if (other.hasSource()) {
          mergeSource(other.getSource());
        }
        if (other.hasDetail()) {
          mergeDetail(other.getDetail());
        }
        // Keeps the other reply's unknown fields.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Same checks as the message's isInitialized, without caching.
       */
      public final boolean isInitialized() {
        if (hasSource()) {
          if (!getSource().isInitialized()) {
            
            return false;
          }
        }
        if (hasDetail()) {
          if (!getDetail().isInitialized()) {
            
            return false;
          }
        }
        return true;
      }

      /**
       * Parses a whole reply, then merges it; on error the partial reply is merged before the
       * exception propagates.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        StatusReplyPB parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          parsedMessage = (StatusReplyPB) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Same bit layout as the message's bitField0_; this type has no list, so no ownership bit.
       */
      private int bitField0_;

      // optional .StatusReplyPB.StatusEnum status = 1 [default = SUCCESS];
      private StatusEnum status_ = StatusEnum.SUCCESS;
      /**
       * <code>optional .StatusReplyPB.StatusEnum status = 1 [default = SUCCESS];</code>
       *
       * <pre>
       * defaults to SUCCESS
       * </pre>
       */
      public boolean hasStatus() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * <code>optional .StatusReplyPB.StatusEnum status = 1 [default = SUCCESS];</code>
       *
       * <pre>
       * defaults to SUCCESS
       * </pre>
       */
      public StatusEnum getStatus() {
        return status_;
      }
      /**
       * <code>optional .StatusReplyPB.StatusEnum status = 1 [default = SUCCESS];</code>
       *
       * <pre>
       * defaults to SUCCESS
       * </pre>
       */
      public Builder setStatus(StatusEnum value) {
        // Null is rejected because writeTo calls getNumber on the stored value.
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000001;
        status_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional .StatusReplyPB.StatusEnum status = 1 [default = SUCCESS];</code>
       *
       * <pre>
       * defaults to SUCCESS
       * </pre>
       */
      public Builder clearStatus() {
        // Clears presence and restores SUCCESS, the schema default.
        bitField0_ = (bitField0_ & ~0x00000001);
        status_ = StatusEnum.SUCCESS;
        onChanged();
        return this;
      }

      // optional .MessagePB.MessageType messageType = 2;
      private MessagePB.MessageType messageType_ = MessagePB.MessageType.SBOFMessageType;
      /**
       * <code>optional .MessagePB.MessageType messageType = 2;</code>
       */
      public boolean hasMessageType() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * <code>optional .MessagePB.MessageType messageType = 2;</code>
       */
      public MessagePB.MessageType getMessageType() {
        return messageType_;
      }
      /**
       * <code>optional .MessagePB.MessageType messageType = 2;</code>
       */
      public Builder setMessageType(MessagePB.MessageType value) {
        // Null is rejected for the same reason as setStatus.
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 0x00000002;
        messageType_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional .MessagePB.MessageType messageType = 2;</code>
       */
      public Builder clearMessageType() {
        bitField0_ = (bitField0_ & ~0x00000002);
        messageType_ = MessagePB.MessageType.SBOFMessageType;
        onChanged();
        return this;
      }

      // optional uint32 subtype = 3;
      private int subtype_ ;
      /**
       * <code>optional uint32 subtype = 3;</code>
       */
      public boolean hasSubtype() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * <code>optional uint32 subtype = 3;</code>
       */
      public int getSubtype() {
        return subtype_;
      }
      /**
       * <code>optional uint32 subtype = 3;</code>
       */
      public Builder setSubtype(int value) {
        // Accepts any int; a negative value stands for a uint32 above 2147483647.
        bitField0_ |= 0x00000004;
        subtype_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 subtype = 3;</code>
       */
      public Builder clearSubtype() {
        // Clears presence and sets 0, so getSubtype returns 0 afterwards.
        bitField0_ = (bitField0_ & ~0x00000004);
        subtype_ = 0;
        onChanged();
        return this;
      }

      // optional uint32 code = 4;
      private int code_ ;
      /**
       * <code>optional uint32 code = 4;</code>
       */
      public boolean hasCode() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      /**
       * <code>optional uint32 code = 4;</code>
       */
      public int getCode() {
        return code_;
      }
      /**
       * <code>optional uint32 code = 4;</code>
       */
      public Builder setCode(int value) {
        // Accepts any int, read back as unsigned on the wire.
        bitField0_ |= 0x00000008;
        code_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 code = 4;</code>
       */
      public Builder clearCode() {
        // Clears presence and sets 0.
        bitField0_ = (bitField0_ & ~0x00000008);
        code_ = 0;
        onChanged();
        return this;
      }

      // optional .MessagePB source = 5;
      private MessagePB source_ = MessagePB.getDefaultInstance();
      /**
       * Null until getSourceBuilder or forced initialization; once created it owns the value and
       * source_ is null.
       */
      private com.google.protobuf.SingleFieldBuilder<
          MessagePB, MessagePB.Builder, MessagePBOrBuilder> sourceBuilder_;
      /**
       * <code>optional .MessagePB source = 5;</code>
       */
      public boolean hasSource() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      /**
       * <code>optional .MessagePB source = 5;</code>
       */
      public MessagePB getSource() {
        // Reads from whichever holder owns the value.
        if (sourceBuilder_ == null) {
          return source_;
        } else {
          return sourceBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .MessagePB source = 5;</code>
       */
      public Builder setSource(MessagePB value) {
        // Sets bit 0x10 whichever holder takes the value, even for the default MessagePB.
        if (sourceBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          source_ = value;
          onChanged();
        } else {
          sourceBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000010;
        return this;
      }
      /**
       * <code>optional .MessagePB source = 5;</code>
       */
      public Builder setSource(
          MessagePB.Builder builderForValue) {
        // The passed builder is built now, so an incomplete MessagePB fails here.
        if (sourceBuilder_ == null) {
          source_ = builderForValue.build();
          onChanged();
        } else {
          sourceBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000010;
        return this;
      }
      /**
       * <code>optional .MessagePB source = 5;</code>
       */
      public Builder mergeSource(MessagePB value) {
        // A present non-default source is merged with MessagePB's rules, which also append
        // replies; otherwise value replaces it.
        if (sourceBuilder_ == null) {
          if (((bitField0_ & 0x00000010) == 0x00000010) &&
              source_ != MessagePB.getDefaultInstance()) {
            source_ =
              MessagePB.newBuilder(source_).mergeFrom(value).buildPartial();
          } else {
            source_ = value;
          }
          onChanged();
        } else {
          sourceBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000010;
        return this;
      }
      /**
       * <code>optional .MessagePB source = 5;</code>
       */
      public Builder clearSource() {
        // Restores the default and clears bit 0x10.
        if (sourceBuilder_ == null) {
          source_ = MessagePB.getDefaultInstance();
          onChanged();
        } else {
          sourceBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000010);
        return this;
      }
      /**
       * <code>optional .MessagePB source = 5;</code>
       */
      public MessagePB.Builder getSourceBuilder() {
        // Marks source present before returning the child builder.
        bitField0_ |= 0x00000010;
        onChanged();
        return getSourceFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .MessagePB source = 5;</code>
       */
      public MessagePBOrBuilder getSourceOrBuilder() {
        // Prefers the live field-builder view when one exists.
        if (sourceBuilder_ != null) {
          return sourceBuilder_.getMessageOrBuilder();
        } else {
          return source_;
        }
      }
      /**
       * <code>optional .MessagePB source = 5;</code>
       */
      private com.google.protobuf.SingleFieldBuilder<
          MessagePB, MessagePB.Builder, MessagePBOrBuilder> 
          getSourceFieldBuilder() {
        // Moves ownership of source_ into a new field builder on first call.
        if (sourceBuilder_ == null) {
          sourceBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              MessagePB, MessagePB.Builder, MessagePBOrBuilder>(
                  source_,
                  getParentForChildren(),
                  isClean());
          source_ = null;
        }
        return sourceBuilder_;
      }

      // optional .ValuePB detail = 6;
      private ValuesPB.ValuePB detail_ = ValuesPB.ValuePB.getDefaultInstance();
      /**
       * Same single-owner rule: once created, detail_ is null.
       */
      private com.google.protobuf.SingleFieldBuilder<
          ValuesPB.ValuePB, ValuesPB.ValuePB.Builder, ValuesPB.ValuePBOrBuilder> detailBuilder_;
      /**
       * <code>optional .ValuePB detail = 6;</code>
       */
      public boolean hasDetail() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      /**
       * <code>optional .ValuePB detail = 6;</code>
       */
      public ValuesPB.ValuePB getDetail() {
        if (detailBuilder_ == null) {
          return detail_;
        } else {
          return detailBuilder_.getMessage();
        }
      }
      /**
       * <code>optional .ValuePB detail = 6;</code>
       */
      public Builder setDetail(ValuesPB.ValuePB value) {
        // Sets bit 0x20 whichever holder takes the value.
        if (detailBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          detail_ = value;
          onChanged();
        } else {
          detailBuilder_.setMessage(value);
        }
        bitField0_ |= 0x00000020;
        return this;
      }
      /**
       * <code>optional .ValuePB detail = 6;</code>
       */
      public Builder setDetail(
          ValuesPB.ValuePB.Builder builderForValue) {
        // The passed builder is built now; later edits are not seen.
        if (detailBuilder_ == null) {
          detail_ = builderForValue.build();
          onChanged();
        } else {
          detailBuilder_.setMessage(builderForValue.build());
        }
        bitField0_ |= 0x00000020;
        return this;
      }
      /**
       * <code>optional .ValuePB detail = 6;</code>
       */
      public Builder mergeDetail(ValuesPB.ValuePB value) {
        // Merges into a present non-default detail, otherwise replaces it.
        if (detailBuilder_ == null) {
          if (((bitField0_ & 0x00000020) == 0x00000020) &&
              detail_ != ValuesPB.ValuePB.getDefaultInstance()) {
            detail_ =
              ValuesPB.ValuePB.newBuilder(detail_).mergeFrom(value).buildPartial();
          } else {
            detail_ = value;
          }
          onChanged();
        } else {
          detailBuilder_.mergeFrom(value);
        }
        bitField0_ |= 0x00000020;
        return this;
      }
      /**
       * <code>optional .ValuePB detail = 6;</code>
       */
      public Builder clearDetail() {
        // Restores the default and clears bit 0x20.
        if (detailBuilder_ == null) {
          detail_ = ValuesPB.ValuePB.getDefaultInstance();
          onChanged();
        } else {
          detailBuilder_.clear();
        }
        bitField0_ = (bitField0_ & ~0x00000020);
        return this;
      }
      /**
       * <code>optional .ValuePB detail = 6;</code>
       */
      public ValuesPB.ValuePB.Builder getDetailBuilder() {
        // Marks detail present before returning the child builder.
        bitField0_ |= 0x00000020;
        onChanged();
        return getDetailFieldBuilder().getBuilder();
      }
      /**
       * <code>optional .ValuePB detail = 6;</code>
       */
      public ValuesPB.ValuePBOrBuilder getDetailOrBuilder() {
        if (detailBuilder_ != null) {
          return detailBuilder_.getMessageOrBuilder();
        } else {
          return detail_;
        }
      }
      /**
       * <code>optional .ValuePB detail = 6;</code>
       */
      private com.google.protobuf.SingleFieldBuilder<
          ValuesPB.ValuePB, ValuesPB.ValuePB.Builder, ValuesPB.ValuePBOrBuilder> 
          getDetailFieldBuilder() {
        // Moves ownership of detail_ into a new field builder on first call.
        if (detailBuilder_ == null) {
          detailBuilder_ = new com.google.protobuf.SingleFieldBuilder<
              ValuesPB.ValuePB, ValuesPB.ValuePB.Builder, ValuesPB.ValuePBOrBuilder>(
                  detail_,
                  getParentForChildren(),
                  isClean());
          detail_ = null;
        }
        return detailBuilder_;
      }

      // @@protoc_insertion_point(builder_scope:StatusReplyPB)
    }

    static {
      // Runs when StatusReplyPB is first used; the no-init constructor avoids the builder path,
      // and initFields then fills the defaults, including MessagePB's default instance for source.
      defaultInstance = new StatusReplyPB(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:StatusReplyPB)
  }

  /**
   * Set once by the assigner below and read by MessagePB's descriptor and accessor-table methods.
   */
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_MessagePB_descriptor;
  /**
   * Built by the assigner; binds field names to MessagePB's accessor methods on first use.
   */
  private static 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_MessagePB_fieldAccessorTable;
  /**
   * Set by the assigner and read by StatusReplyPB's descriptor methods.
   */
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_StatusReplyPB_descriptor;
  /**
   * Built by the assigner for StatusReplyPB's reflective access.
   */
  private static 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_StatusReplyPB_fieldAccessorTable;

  /**
   * Returns the file-level descriptor, assigned when the static block below runs.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized form of this file's schema, split into pieces; the library reads it, and nothing
    // here parses it by hand.
    java.lang.String[] descriptorData = {
      "\n\025NorthboundAPIPB.proto\032\024SBOFMessagesPB." +
      "proto\032\025NBCtlServicesPB.proto\032\022NBInternalP" +
      "B.proto\032\024NBExtensionsPB.proto\032\016ValuesPB." +
      "proto\"\330\002\n\tMessagePB\022+\n\013messageType\030\001 \002(\016" +
      "2\026.MessagePB.MessageType\022#\n\013sbOFMessage\030" +
      "\002 \001(\0132\016.SBOFMessagePB\022%\n\014nbCtlService\030\003 \001" +
      "(\0132\017.NBCtlServicePB\022$\n\nnbInternal\030\004 \001(\0132" +
      "\020.NBInternalMsgPB\022#\n\013nbExtension\030\005 \001(\0132\016" +
      ".NBExtensionPB\022#\n\013replyStatus\030\006 \003(\0132\016.St" +
      "atusReplyPB\"b\n\013MessageType\022\023\n\017SBOFMessag" +
      "eType\020\001\022\025\n\021NBCtrlServiceType\020\002\022\022\n\016NBInte" +
      "rnalType\020\003\022\023\n\017NBExtensionType\020\004\"\202\002\n\rStat" +
      "usReplyPB\0222\n\006status\030\001 \001(\0162\031.StatusReplyP" +
      "B.StatusEnum:\007SUCCESS\022+\n\013messageType\030\002 \001" +
      "(\0162\026.MessagePB.MessageType\022\017\n\007subtype\030\003 " +
      "\001(\r\022\014\n\004code\030\004 \001(\r\022\032\n\006source\030\005 \001(\0132\n.Mess" +
      "agePB\022\030\n\006detail\030\006 \001(\0132\010.ValuePB\";\n\nStatu" +
      "sEnum\022\013\n\007SUCCESS\020\001\022\010\n\004INFO\020\002\022\013\n\007WARNING\020" +
      "\003\022\t\n\005ERROR\020\004B\"\n org.galtanix.northboundap" +
      "i.proto"
    };
    // Called by the library once the file descriptor is built; it stores the descriptor and picks
    // the two message descriptors by position, so that position must match the order of
    // declarations in the schema data.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          internal_static_MessagePB_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // Each name binds accessors by prefix, e.g. MessageType to hasMessageType,
          // getMessageType and setMessageType; the names follow field order.
          internal_static_MessagePB_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_MessagePB_descriptor,
              new java.lang.String[] { "MessageType", "SbOFMessage", "NbCtlService", "NbInternal", "NbExtension", "ReplyStatus", });
          internal_static_StatusReplyPB_descriptor =
            getDescriptor().getMessageTypes().get(1);
          // Same binding for StatusReplyPB, again in field order.
          internal_static_StatusReplyPB_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_StatusReplyPB_descriptor,
              new java.lang.String[] { "Status", "MessageType", "Subtype", "Code", "Source", "Detail", });
          // Returning null means there is no extension registry to fill in.
          return null;
        }
      };
    // The dependency files' getDescriptor calls run first and initialise them, because this file's
    // schema refers to their message types.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          SBOFMessagesPB.getDescriptor(),
          NBCtlServicesPB.getDescriptor(),
          NBInternalPB.getDescriptor(),
          NBExtensionsPB.getDescriptor(),
          ValuesPB.getDescriptor(),
        }, assigner);
  }

  // @@protoc_insertion_point(outer_class_scope)
}
