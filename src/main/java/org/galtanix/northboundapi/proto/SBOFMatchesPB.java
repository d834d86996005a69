/*
 * Defines an immutable protobuf message for an OpenFlow 1.0 style match, its mutable Builder, an
 * enum of wildcard flag numbers, and the static descriptor data behind reflection. Data enters in
 * one of two ways: the Builder's setters, which store a value and set one presence bit per field,
 * or PARSER, which reads tagged fields from a CodedInputStream in the private parsing constructor.
 * buildPartial copies the builder's values and presence bits into a new message, and build also
 * rejects a message without wildcards, the only required field. writeTo and getSerializedSize emit
 * only fields whose presence bit is set, followed by any unknown fields kept from parsing. The
 * outer class's static block fills the descriptor and the field accessor table once, and the
 * getDescriptor and internalGetFieldAccessorTable methods read them.
 */
package org.galtanix.northboundapi.proto;

/**
 * Protobuf OFMatch class built up as per OpenFlow 1.0
 * This is a simple 12 tuple (+ 1 for wildcards) match structure
 * 
 * Unsigned 8, 16 and 32 bit values are stored as uint32 or fixed32,
 * 48 bit Ethernet addresses are stored as uint64
 */
public final class SBOFMatchesPB {
  /**
   * This class only holds static and nested members, so the private constructor means it is never
   * instantiated.
   */
  private SBOFMatchesPB() {}
  /**
   * Adds nothing to the registry, because no extensions are declared for this message.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }

  /**
   * Read-only view implemented by both OFMatchPB and OFMatchPB.Builder, so code that only inspects
   * a match can accept either a built message or a builder in progress. Each field has a has
   * method that reports its presence bit and a get method that returns the stored value, which is
   * 0 when the field was never set.
   */
  public interface OFMatchPBOrBuilder
      extends com.google.protobuf.MessageOrBuilder {
    /**
     * wildcards is the only field whose absence makes isInitialized false, on both the message and
     * the builder. Its value is a raw bitmask of OFWildcardFlagsPB numbers, not one enum constant.
     * For example, wildcarding the input port and the VLAN gives 1 | 2 = 3, and
     * OFWildcardFlagsPB.valueOf(3) returns null for it.
     */
    boolean hasWildcards();
    /**
     * Unsigned 32-bit data comes back in a signed Java int, so a mask with bit 31 set reads as
     * negative. Test it with & masks, or widen it with & 0xFFFFFFFFL, rather than comparing with <
     * or >.
     */
    int getWildcards();

    boolean hasInputPort();
    int getInputPort();

    boolean hasDataLayerSource();
    /**
     * The 48-bit Ethernet address sits in the low 48 bits of the long. The setter accepts any long
     * without checking.
     */
    long getDataLayerSource();

    boolean hasDataLayerDestination();
    long getDataLayerDestination();

    boolean hasDataLayerVirtualLAN();
    int getDataLayerVirtualLAN();

    boolean hasDataLayerVirtualLANPriorityCodePoint();
    int getDataLayerVirtualLANPriorityCodePoint();

    boolean hasDataLayerType();
    int getDataLayerType();

    boolean hasNetworkTypeOfService();
    int getNetworkTypeOfService();

    boolean hasNetworkProtocol();
    int getNetworkProtocol();

    boolean hasNetworkSource();
    /**
     * Held as fixed32, so it always takes exactly 4 bytes on the wire whatever its value, unlike
     * the varint fields. An address with its top bit set reads as negative in Java.
     */
    int getNetworkSource();

    boolean hasNetworkDestination();
    int getNetworkDestination();

    boolean hasTransportSource();
    /**
     * The transport ports are plain uint32 varints, so a value up to 65535 encodes in at most 3
     * bytes.
     */
    int getTransportSource();

    boolean hasTransportDestination();
    int getTransportDestination();
  }

  /**
   * Protobuf type {@code OFMatchPB}
   */
  public static final class OFMatchPB extends
      com.google.protobuf.GeneratedMessage
      implements OFMatchPBOrBuilder {
    /**
     * Protobuf enum {@code OFMatchPB.OFWildcardFlagsPB}
     *
     * <pre>
     * These represent the openflow 1.0 flags
     * that will represent which fields wildcards 
     * should be applied
     * </pre>
     */
    public enum OFWildcardFlagsPB
        implements com.google.protobuf.ProtocolMessageEnum {
      /**
       * <code>OFPFW_ALL = 4194303;</code>
       *
       * <pre>
       * Wildcard all fields 
       * </pre>
       */
      OFPFW_ALL(0, 4194303),
      /**
       * <code>OFPFW_IN_PORT = 1;</code>
       *
       * <pre>
       * Switch input port 
       * </pre>
       */
      OFPFW_IN_PORT(1, 1),
      /**
       * <code>OFPFW_DL_VLAN = 2;</code>
       *
       * <pre>
       * VLAN id 
       * </pre>
       */
      OFPFW_DL_VLAN(2, 2),
      /**
       * <code>OFPFW_DL_SRC = 4;</code>
       *
       * <pre>
       * Ethernet source address 
       * </pre>
       */
      OFPFW_DL_SRC(3, 4),
      /**
       * <code>OFPFW_DL_DST = 8;</code>
       *
       * <pre>
       * Ethernet destination address 
       * </pre>
       */
      OFPFW_DL_DST(4, 8),
      /**
       * <code>OFPFW_DL_TYPE = 16;</code>
       *
       * <pre>
       * Ethernet frame type 
       * </pre>
       */
      OFPFW_DL_TYPE(5, 16),
      /**
       * <code>OFPFW_NW_PROTO = 32;</code>
       *
       * <pre>
       * IP protocol 
       * </pre>
       */
      OFPFW_NW_PROTO(6, 32),
      /**
       * <code>OFPFW_TP_SRC = 64;</code>
       *
       * <pre>
       * TCP/UDP source port 
       * </pre>
       */
      OFPFW_TP_SRC(7, 64),
      /**
       * <code>OFPFW_TP_DST = 128;</code>
       *
       * <pre>
       * TCP/UDP destination port 
       * </pre>
       */
      OFPFW_TP_DST(8, 128),
      /**
       * <code>OFPFW_NW_SRC_ALL = 8192;</code>
       *
       * <pre>
       * Wildcard the whole IP source address 
       * </pre>
       */
      OFPFW_NW_SRC_ALL(9, 8192),
      /**
       * <code>OFPFW_NW_SRC_MASK = 16128;</code>
       *
       * <pre>
       * Mask for IP source 
       * </pre>
       */
      OFPFW_NW_SRC_MASK(10, 16128),
      /**
       * <code>OFPFW_NW_DST_ALL = 524288;</code>
       *
       * <pre>
       * Wildcard the whole IP destination address 
       * </pre>
       */
      OFPFW_NW_DST_ALL(11, 524288),
      /**
       * <code>OFPFW_NW_DST_MASK = 1032192;</code>
       *
       * <pre>
       * Mask for IP destination 
       * </pre>
       */
      OFPFW_NW_DST_MASK(12, 1032192),
      /**
       * <code>OFPFW_DL_VLAN_PCP = 1048576;</code>
       *
       * <pre>
       * VLAN priority 
       * </pre>
       */
      OFPFW_DL_VLAN_PCP(13, 1048576),
      /**
       * <code>OFPFW_NW_TOS = 2097152;</code>
       *
       * <pre>
       * IP ToS (DSCP field, 6 bits) 
       * </pre>
       */
      OFPFW_NW_TOS(14, 2097152),
      /**
       * Each constant carries two numbers. The first is its position in the descriptor's value
       * list, used by getValueDescriptor and valueOf(descriptor); the second is its wire number,
       * returned by getNumber and matched by valueOf(int). Bit layout: IN_PORT through TP_DST are
       * single bits from 1 to 128. NW_SRC_MASK is 63 << 8 = 16128, and NW_SRC_ALL, 32 << 8 = 8192,
       * lies inside it. NW_DST_MASK is 63 << 14 = 1032192, with NW_DST_ALL at 32 << 14 = 524288.
       * OFPFW_ALL is 2^22 - 1 = 4194303, every bit below bit 22.
       */
      ;

      /**
       * <code>OFPFW_ALL = 4194303;</code>
       *
       * <pre>
       * Wildcard all fields 
       * </pre>
       */
      public static final int OFPFW_ALL_VALUE = 4194303;
      /**
       * <code>OFPFW_IN_PORT = 1;</code>
       *
       * <pre>
       * Switch input port 
       * </pre>
       */
      public static final int OFPFW_IN_PORT_VALUE = 1;
      /**
       * <code>OFPFW_DL_VLAN = 2;</code>
       *
       * <pre>
       * VLAN id 
       * </pre>
       */
      public static final int OFPFW_DL_VLAN_VALUE = 2;
      /**
       * <code>OFPFW_DL_SRC = 4;</code>
       *
       * <pre>
       * Ethernet source address 
       * </pre>
       */
      public static final int OFPFW_DL_SRC_VALUE = 4;
      /**
       * <code>OFPFW_DL_DST = 8;</code>
       *
       * <pre>
       * Ethernet destination address 
       * </pre>
       */
      public static final int OFPFW_DL_DST_VALUE = 8;
      /**
       * <code>OFPFW_DL_TYPE = 16;</code>
       *
       * <pre>
       * Ethernet frame type 
       * </pre>
       */
      public static final int OFPFW_DL_TYPE_VALUE = 16;
      /**
       * <code>OFPFW_NW_PROTO = 32;</code>
       *
       * <pre>
       * IP protocol 
       * </pre>
       */
      public static final int OFPFW_NW_PROTO_VALUE = 32;
      /**
       * <code>OFPFW_TP_SRC = 64;</code>
       *
       * <pre>
       * TCP/UDP source port 
       * </pre>
       */
      public static final int OFPFW_TP_SRC_VALUE = 64;
      /**
       * <code>OFPFW_TP_DST = 128;</code>
       *
       * <pre>
       * TCP/UDP destination port 
       * </pre>
       */
      public static final int OFPFW_TP_DST_VALUE = 128;
      /**
       * <code>OFPFW_NW_SRC_ALL = 8192;</code>
       *
       * <pre>
       * Wildcard the whole IP source address 
       * </pre>
       */
      public static final int OFPFW_NW_SRC_ALL_VALUE = 8192;
      /**
       * <code>OFPFW_NW_SRC_MASK = 16128;</code>
       *
       * <pre>
       * Mask for IP source 
       * </pre>
       */
      public static final int OFPFW_NW_SRC_MASK_VALUE = 16128;
      /**
       * <code>OFPFW_NW_DST_ALL = 524288;</code>
       *
       * <pre>
       * Wildcard the whole IP destination address 
       * </pre>
       */
      public static final int OFPFW_NW_DST_ALL_VALUE = 524288;
      /**
       * <code>OFPFW_NW_DST_MASK = 1032192;</code>
       *
       * <pre>
       * Mask for IP destination 
       * </pre>
       */
      public static final int OFPFW_NW_DST_MASK_VALUE = 1032192;
      /**
       * <code>OFPFW_DL_VLAN_PCP = 1048576;</code>
       *
       * <pre>
       * VLAN priority 
       * </pre>
       */
      public static final int OFPFW_DL_VLAN_PCP_VALUE = 1048576;
      /**
       * <code>OFPFW_NW_TOS = 2097152;</code>
       *
       * <pre>
       * IP ToS (DSCP field, 6 bits) 
       * </pre>
       */
      public static final int OFPFW_NW_TOS_VALUE = 2097152;


      /**
       * Returns the wire number, not the declaration position, so OFPFW_ALL gives 4194303 even
       * though it is declared first.
       */
      public final int getNumber() { return value; }

      /**
       * Maps a wire number back to its constant by exact match only. Combined masks and unlisted
       * numbers return null, so callers must null-check: for example 48 (NW_PROTO | DL_TYPE)
       * yields null.
       */
      public static OFWildcardFlagsPB valueOf(int value) {
        switch (value) {
          case 4194303: return OFPFW_ALL;
          case 1: return OFPFW_IN_PORT;
          case 2: return OFPFW_DL_VLAN;
          case 4: return OFPFW_DL_SRC;
          case 8: return OFPFW_DL_DST;
          case 16: return OFPFW_DL_TYPE;
          case 32: return OFPFW_NW_PROTO;
          case 64: return OFPFW_TP_SRC;
          case 128: return OFPFW_TP_DST;
          case 8192: return OFPFW_NW_SRC_ALL;
          case 16128: return OFPFW_NW_SRC_MASK;
          case 524288: return OFPFW_NW_DST_ALL;
          case 1032192: return OFPFW_NW_DST_MASK;
          case 1048576: return OFPFW_DL_VLAN_PCP;
          case 2097152: return OFPFW_NW_TOS;
          default: return null;
        }
      }

      /**
       * Number-to-constant lookup handed to the protobuf runtime. It only forwards to
       * valueOf(int), so it returns null for the same unknown numbers.
       */
      public static com.google.protobuf.Internal.EnumLiteMap<OFWildcardFlagsPB>
          internalGetValueMap() {
        return internalValueMap;
      }
      private static com.google.protobuf.Internal.EnumLiteMap<OFWildcardFlagsPB>
          internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<OFWildcardFlagsPB>() {
              public OFWildcardFlagsPB findValueByNumber(int number) {
                return OFWildcardFlagsPB.valueOf(number);
              }
            };

      /**
       * Picks the descriptor entry by declaration index, not by wire number. This matches only
       * while the constant order here follows the value order in the file descriptor.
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
        // The enum is the nested enum type at position 0 of OFMatchPB's descriptor.
        return org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB.getDescriptor().getEnumTypes().get(0);
      }

      /**
       * Cached once because values() returns a new array on each call; valueOf(descriptor) indexes
       * it by descriptor position.
       */
      private static final OFWildcardFlagsPB[] VALUES = values();

      public static OFWildcardFlagsPB valueOf(
          com.google.protobuf.Descriptors.EnumValueDescriptor desc) {
        // Rejects a descriptor from another enum type before indexing, so a foreign descriptor
        // cannot select an unrelated constant by its position.
        if (desc.getType() != getDescriptor()) {
          throw new IllegalArgumentException(
            "EnumValueDescriptor is not for this type.");
        }
        return VALUES[desc.getIndex()];
      }

      /**
       * index is the position in the descriptor's value list, and value is the wire number; both
       * are fixed per constant at construction.
       */
      private final int index;
      private final int value;

      private OFWildcardFlagsPB(int index, int value) {
        this.index = index;
        this.value = value;
      }

      // @@protoc_insertion_point(enum_scope:OFMatchPB.OFWildcardFlagsPB)
    }

    // Use OFMatchPB.newBuilder() to construct.
    private OFMatchPB(com.google.protobuf.GeneratedMessage.Builder<?> builder) {
      // Used by Builder.buildPartial. The builder's unknown fields are taken here, while
      // buildPartial copies the field values and presence bits afterwards.
      super(builder);
      this.unknownFields = builder.getUnknownFields();
    }
    /**
     * Used only for the default instance: unknown fields become the empty set and no field is
     * marked present. The boolean argument only tells this overload apart from the others.
     */
    private OFMatchPB(boolean noInit) { this.unknownFields = com.google.protobuf.UnknownFieldSet.getDefaultInstance(); }

    /**
     * Filled in the static block at the end of OFMatchPB. It has no presence bits set, so it
     * reports isInitialized false because wildcards is required. getDefaultInstance and
     * getDefaultInstanceForType return this same shared object.
     */
    private static final OFMatchPB defaultInstance;
    public static OFMatchPB getDefaultInstance() {
      return defaultInstance;
    }

    public OFMatchPB getDefaultInstanceForType() {
      return defaultInstance;
    }

    /**
     * Fields with tags this class does not recognize, kept from parsing or merging. writeTo writes
     * them back, so unrecognized data survives a parse and re-serialize.
     */
    private final com.google.protobuf.UnknownFieldSet unknownFields;
    @Override
    public final com.google.protobuf.UnknownFieldSet
        getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Reads fields until end of input or an end-group tag. Each tag is (field number << 3) | wire
     * type: case 8 is field 1 as a varint, and case 85 is (10 << 3) | 5, field 10 as fixed32. A
     * repeated tag overwrites the earlier value, so the last occurrence wins. A missing wildcards
     * field is not checked here.
     */
    private OFMatchPB(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Zeroes every value before reading, so fields absent from the input read as 0 with their
      // presence bit clear.
      initFields();
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            // readTag returns 0 at end of input, which ends the message normally.
            case 0:
              done = true;
              break;
            // Unrecognized tags go into unknownFields. parseUnknownField returns false on an
            // end-group tag, which also ends this message. Putting default before the numbered
            // cases does not change which case matches.
            default: {
              if (!parseUnknownField(input, unknownFields,
                                     extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
            case 8: {
              // Bit n-1 marks field n as present, so wildcards, field 1, uses 0x1.
              bitField0_ |= 0x00000001;
              wildcards_ = input.readUInt32();
              break;
            }
            case 16: {
              bitField0_ |= 0x00000002;
              inputPort_ = input.readUInt32();
              break;
            }
            case 24: {
              bitField0_ |= 0x00000004;
              dataLayerSource_ = input.readUInt64();
              break;
            }
            case 32: {
              bitField0_ |= 0x00000008;
              dataLayerDestination_ = input.readUInt64();
              break;
            }
            case 40: {
              bitField0_ |= 0x00000010;
              dataLayerVirtualLAN_ = input.readUInt32();
              break;
            }
            case 48: {
              bitField0_ |= 0x00000020;
              dataLayerVirtualLANPriorityCodePoint_ = input.readUInt32();
              break;
            }
            case 56: {
              bitField0_ |= 0x00000040;
              dataLayerType_ = input.readUInt32();
              break;
            }
            case 64: {
              bitField0_ |= 0x00000080;
              networkTypeOfService_ = input.readUInt32();
              break;
            }
            case 72: {
              bitField0_ |= 0x00000100;
              networkProtocol_ = input.readUInt32();
              break;
            }
            // 85 = (10 << 3) | 5, the fixed32 wire type, so exactly 4 bytes are read rather than a
            // varint. If field 10 arrives as a varint its tag is 80 instead; that tag falls to
            // default and is kept as an unknown field.
            case 85: {
              bitField0_ |= 0x00000200;
              networkSource_ = input.readFixed32();
              break;
            }
            // 93 = (11 << 3) | 5, the fixed32 tag for networkDestination.
            case 93: {
              bitField0_ |= 0x00000400;
              networkDestination_ = input.readFixed32();
              break;
            }
            case 96: {
              bitField0_ |= 0x00000800;
              transportSource_ = input.readUInt32();
              break;
            }
            // 104 = 13 << 3 with varint wire type 0. Its presence bit is 0x1000, the thirteenth
            // bit.
            case 104: {
              bitField0_ |= 0x00001000;
              transportDestination_ = input.readUInt32();
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Attaches the partly filled message, so a caller such as Builder.mergeFrom can still
        // merge what was read before the failure.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Wraps other I/O errors so callers see a single exception type, which also carries the
        // partial message.
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e.getMessage()).setUnfinishedMessage(this);
      } finally {
        // Runs on both success and failure, so even a partial message gets a built unknown-field
        // set.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return SBOFMatchesPB.internal_static_OFMatchPB_descriptor;
    }

    /**
     * Reflection table used by the GeneratedMessage base class for getField, hasField and similar
     * calls. ensureFieldAccessorsInitialized binds the accessor names to this class and its
     * Builder on first use and returns the same table afterwards.
     */
    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
      return SBOFMatchesPB.internal_static_OFMatchPB_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              OFMatchPB.class, OFMatchPB.Builder.class);
    }

    /**
     * Entry point for every static parseFrom and parseDelimitedFrom method. parsePartialFrom
     * builds the message without checking required fields. The parseFrom methods of AbstractParser
     * then reject a result that lacks wildcards with InvalidProtocolBufferException.
     */
    public static com.google.protobuf.Parser<OFMatchPB> PARSER =
        new com.google.protobuf.AbstractParser<OFMatchPB>() {
      public OFMatchPB parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new OFMatchPB(input, extensionRegistry);
      }
    };

    @Override
    public com.google.protobuf.Parser<OFMatchPB> getParserForType() {
      return PARSER;
    }

    /**
     * Presence bits for the thirteen fields, with bit n-1 for field number n. Only the parsing
     * constructor and buildPartial write it, and neither changes it after the message is handed
     * out, which keeps the memoized size and initialization results valid.
     */
    private int bitField0_;
    // required uint32 wildcards = 1;
    public static final int WILDCARDS_FIELD_NUMBER = 1;
    private int wildcards_;

    /**
     * <code>required uint32 wildcards = 1;</code>
     */
    public boolean hasWildcards() {
      // has reflects only the presence bit. A field explicitly set to 0 reports true, while an
      // unset field, which also reads 0, reports false.
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }

    /**
     * <code>required uint32 wildcards = 1;</code>
     */
    public int getWildcards() {
      return wildcards_;
    }

    // optional uint32 inputPort = 2;
    public static final int INPUTPORT_FIELD_NUMBER = 2;
    private int inputPort_;

    /**
     * <code>optional uint32 inputPort = 2;</code>
     */
    public boolean hasInputPort() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }

    /**
     * <code>optional uint32 inputPort = 2;</code>
     */
    public int getInputPort() {
      return inputPort_;
    }

    // optional uint64 dataLayerSource = 3;
    public static final int DATALAYERSOURCE_FIELD_NUMBER = 3;
    /**
     * Encoded as a 64-bit varint, so a full 48-bit address takes 7 value bytes plus a 1-byte tag.
     */
    private long dataLayerSource_;

    /**
     * <code>optional uint64 dataLayerSource = 3;</code>
     */
    public boolean hasDataLayerSource() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }

    /**
     * <code>optional uint64 dataLayerSource = 3;</code>
     */
    public long getDataLayerSource() {
      return dataLayerSource_;
    }

    // optional uint64 dataLayerDestination = 4;
    public static final int DATALAYERDESTINATION_FIELD_NUMBER = 4;
    private long dataLayerDestination_;

    /**
     * <code>optional uint64 dataLayerDestination = 4;</code>
     */
    public boolean hasDataLayerDestination() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }

    /**
     * <code>optional uint64 dataLayerDestination = 4;</code>
     */
    public long getDataLayerDestination() {
      return dataLayerDestination_;
    }

    // optional uint32 dataLayerVirtualLAN = 5;
    public static final int DATALAYERVIRTUALLAN_FIELD_NUMBER = 5;
    private int dataLayerVirtualLAN_;

    /**
     * <code>optional uint32 dataLayerVirtualLAN = 5;</code>
     */
    public boolean hasDataLayerVirtualLAN() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }

    /**
     * <code>optional uint32 dataLayerVirtualLAN = 5;</code>
     */
    public int getDataLayerVirtualLAN() {
      return dataLayerVirtualLAN_;
    }

    // optional uint32 dataLayerVirtualLANPriorityCodePoint = 6;
    public static final int DATALAYERVIRTUALLANPRIORITYCODEPOINT_FIELD_NUMBER = 6;
    private int dataLayerVirtualLANPriorityCodePoint_;

    /**
     * <code>optional uint32 dataLayerVirtualLANPriorityCodePoint = 6;</code>
     */
    public boolean hasDataLayerVirtualLANPriorityCodePoint() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }

    /**
     * <code>optional uint32 dataLayerVirtualLANPriorityCodePoint = 6;</code>
     */
    public int getDataLayerVirtualLANPriorityCodePoint() {
      return dataLayerVirtualLANPriorityCodePoint_;
    }

    // optional uint32 dataLayerType = 7;
    public static final int DATALAYERTYPE_FIELD_NUMBER = 7;
    private int dataLayerType_;

    /**
     * <code>optional uint32 dataLayerType = 7;</code>
     */
    public boolean hasDataLayerType() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }

    /**
     * <code>optional uint32 dataLayerType = 7;</code>
     */
    public int getDataLayerType() {
      return dataLayerType_;
    }

    // optional uint32 networkTypeOfService = 8;
    public static final int NETWORKTYPEOFSERVICE_FIELD_NUMBER = 8;
    private int networkTypeOfService_;

    /**
     * <code>optional uint32 networkTypeOfService = 8;</code>
     *
     * <pre>
     * network layer
     * </pre>
     */
    public boolean hasNetworkTypeOfService() {
      return ((bitField0_ & 0x00000080) == 0x00000080);
    }

    /**
     * <code>optional uint32 networkTypeOfService = 8;</code>
     *
     * <pre>
     * network layer
     * </pre>
     */
    public int getNetworkTypeOfService() {
      return networkTypeOfService_;
    }

    // optional uint32 networkProtocol = 9;
    public static final int NETWORKPROTOCOL_FIELD_NUMBER = 9;
    private int networkProtocol_;

    /**
     * <code>optional uint32 networkProtocol = 9;</code>
     */
    public boolean hasNetworkProtocol() {
      return ((bitField0_ & 0x00000100) == 0x00000100);
    }

    /**
     * <code>optional uint32 networkProtocol = 9;</code>
     */
    public int getNetworkProtocol() {
      return networkProtocol_;
    }

    // optional fixed32 networkSource = 10;
    public static final int NETWORKSOURCE_FIELD_NUMBER = 10;
    /**
     * Stored as an int but encoded as fixed32, matching tag 85 in the parsing constructor.
     */
    private int networkSource_;

    /**
     * <code>optional fixed32 networkSource = 10;</code>
     */
    public boolean hasNetworkSource() {
      return ((bitField0_ & 0x00000200) == 0x00000200);
    }

    /**
     * <code>optional fixed32 networkSource = 10;</code>
     */
    public int getNetworkSource() {
      return networkSource_;
    }

    // optional fixed32 networkDestination = 11;
    public static final int NETWORKDESTINATION_FIELD_NUMBER = 11;
    private int networkDestination_;

    /**
     * <code>optional fixed32 networkDestination = 11;</code>
     */
    public boolean hasNetworkDestination() {
      return ((bitField0_ & 0x00000400) == 0x00000400);
    }

    /**
     * <code>optional fixed32 networkDestination = 11;</code>
     */
    public int getNetworkDestination() {
      return networkDestination_;
    }

    // optional uint32 transportSource = 12;
    public static final int TRANSPORTSOURCE_FIELD_NUMBER = 12;
    private int transportSource_;

    /**
     * <code>optional uint32 transportSource = 12;</code>
     *
     * <pre>
     * transport layer
     * </pre>
     */
    public boolean hasTransportSource() {
      return ((bitField0_ & 0x00000800) == 0x00000800);
    }

    /**
     * <code>optional uint32 transportSource = 12;</code>
     *
     * <pre>
     * transport layer
     * </pre>
     */
    public int getTransportSource() {
      return transportSource_;
    }

    // optional uint32 transportDestination = 13;
    public static final int TRANSPORTDESTINATION_FIELD_NUMBER = 13;
    private int transportDestination_;

    /**
     * <code>optional uint32 transportDestination = 13;</code>
     */
    public boolean hasTransportDestination() {
      return ((bitField0_ & 0x00001000) == 0x00001000);
    }

    /**
     * <code>optional uint32 transportDestination = 13;</code>
     */
    public int getTransportDestination() {
      return transportDestination_;
    }

    /**
     * Resets every value to 0 without touching bitField0_. It is used before parsing and for the
     * default instance, and both start with no presence bits set.
     */
    private void initFields() {
      wildcards_ = 0;
      inputPort_ = 0;
      dataLayerSource_ = 0L;
      dataLayerDestination_ = 0L;
      dataLayerVirtualLAN_ = 0;
      dataLayerVirtualLANPriorityCodePoint_ = 0;
      dataLayerType_ = 0;
      networkTypeOfService_ = 0;
      networkProtocol_ = 0;
      networkSource_ = 0;
      networkDestination_ = 0;
      transportSource_ = 0;
      transportDestination_ = 0;
    }
    /**
     * Tri-state cache: -1 means not yet computed, 0 means false and 1 means true. Caching holds
     * because a built message's presence bits never change.
     */
    private byte memoizedIsInitialized = -1;
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;

      // Presence of wildcards alone decides the result. For example, a message with only inputPort
      // set returns false here, and build() would have thrown for it.
      if (!hasWildcards()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }

    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Computes and caches the total size before writing; the writes below use only the presence
      // bits and field values.
      getSerializedSize();
      // Writes fields in field-number order and only when present, so an unset field costs no
      // bytes even though its value reads 0.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.writeUInt32(1, wildcards_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.writeUInt32(2, inputPort_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.writeUInt64(3, dataLayerSource_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.writeUInt64(4, dataLayerDestination_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        output.writeUInt32(5, dataLayerVirtualLAN_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        output.writeUInt32(6, dataLayerVirtualLANPriorityCodePoint_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        output.writeUInt32(7, dataLayerType_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        output.writeUInt32(8, networkTypeOfService_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        output.writeUInt32(9, networkProtocol_);
      }
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        output.writeFixed32(10, networkSource_);
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        output.writeFixed32(11, networkDestination_);
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        output.writeUInt32(12, transportSource_);
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        output.writeUInt32(13, transportDestination_);
      }
      // Unknown fields are written last, after every known field.
      getUnknownFields().writeTo(output);
    }

    /**
     * -1 means not yet computed. An empty message has size 0, so 0 is a valid cached result and
     * does not trigger recomputation.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Sums the tag size plus the value size of each present field. For example, wildcards = 1 and
     * inputPort = 300 give 1 + 1 bytes for field 1 and 1 + 2 bytes for field 2, 5 bytes in total.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(1, wildcards_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(2, inputPort_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(3, dataLayerSource_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt64Size(4, dataLayerDestination_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(5, dataLayerVirtualLAN_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(6, dataLayerVirtualLANPriorityCodePoint_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(7, dataLayerType_);
      }
      if (((bitField0_ & 0x00000080) == 0x00000080)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(8, networkTypeOfService_);
      }
      if (((bitField0_ & 0x00000100) == 0x00000100)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(9, networkProtocol_);
      }
      // Each fixed32 field adds exactly 5 bytes: one tag byte and four value bytes.
      if (((bitField0_ & 0x00000200) == 0x00000200)) {
        size += com.google.protobuf.CodedOutputStream
          .computeFixed32Size(10, networkSource_);
      }
      if (((bitField0_ & 0x00000400) == 0x00000400)) {
        size += com.google.protobuf.CodedOutputStream
          .computeFixed32Size(11, networkDestination_);
      }
      if (((bitField0_ & 0x00000800) == 0x00000800)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(12, transportSource_);
      }
      if (((bitField0_ & 0x00001000) == 0x00001000)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(13, transportDestination_);
      }
      // Unknown fields count toward the size too, matching their write at the end of writeTo.
      size += getUnknownFields().getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Java serialization uses a fixed serialVersionUID of 0 and goes through the superclass's
     * writeReplace below.
     */
    private static final long serialVersionUID = 0L;
    @Override
    protected java.lang.Object writeReplace()
        throws java.io.ObjectStreamException {
      return super.writeReplace();
    }

    /**
     * Each parseFrom overload hands its input to PARSER and fails if wildcards is missing. The
     * overloads that take an ExtensionRegistryLite pass it on to unknown-field parsing.
     */
    public static org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }
    /**
     * Reads a varint length prefix and then exactly that many bytes, so several messages can
     * follow one another on one stream. It returns null when the stream is already at its end.
     */
    public static org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input);
    }
    public static org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseDelimitedFrom(input, extensionRegistry);
    }
    public static org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return PARSER.parseFrom(input);
    }
    public static org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return PARSER.parseFrom(input, extensionRegistry);
    }

    /**
     * A new builder starts with every field at 0 and no presence bits set.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies only the fields present in prototype, plus its unknown fields.
     */
    public static Builder newBuilder(org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }

    /**
     * Creates a builder attached to a parent builder, so the parent hears of changes through
     * onChanged.
     */
    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code OFMatchPB}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessage.Builder<Builder>
       implements org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPBOrBuilder {
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return SBOFMatchesPB.internal_static_OFMatchPB_descriptor;
      }

      protected FieldAccessorTable internalGetFieldAccessorTable() {
        return SBOFMatchesPB.internal_static_OFMatchPB_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                OFMatchPB.class, OFMatchPB.Builder.class);
      }

      // Construct using org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB.newBuilder()
      private Builder() {
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (OFMatchPB.alwaysUseFieldBuilders) {
        }
      }
      private static Builder create() {
        return new Builder();
      }

      /**
       * Resets each value to 0 and clears its bit, giving the same state as a new builder.
       * super.clear also drops the unknown fields.
       */
      public Builder clear() {
        super.clear();
        wildcards_ = 0;
        bitField0_ = (bitField0_ & ~0x00000001);
        inputPort_ = 0;
        bitField0_ = (bitField0_ & ~0x00000002);
        dataLayerSource_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000004);
        dataLayerDestination_ = 0L;
        bitField0_ = (bitField0_ & ~0x00000008);
        dataLayerVirtualLAN_ = 0;
        bitField0_ = (bitField0_ & ~0x00000010);
        dataLayerVirtualLANPriorityCodePoint_ = 0;
        bitField0_ = (bitField0_ & ~0x00000020);
        dataLayerType_ = 0;
        bitField0_ = (bitField0_ & ~0x00000040);
        networkTypeOfService_ = 0;
        bitField0_ = (bitField0_ & ~0x00000080);
        networkProtocol_ = 0;
        bitField0_ = (bitField0_ & ~0x00000100);
        networkSource_ = 0;
        bitField0_ = (bitField0_ & ~0x00000200);
        networkDestination_ = 0;
        bitField0_ = (bitField0_ & ~0x00000400);
        transportSource_ = 0;
        bitField0_ = (bitField0_ & ~0x00000800);
        transportDestination_ = 0;
        bitField0_ = (bitField0_ & ~0x00001000);
        return this;
      }

      public Builder clone() {
        // Goes through buildPartial rather than build, so a builder without wildcards can still be
        // cloned. All fields are primitives, so the copy shares no field state with this builder.
        return create().mergeFrom(buildPartial());
      }

      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return SBOFMatchesPB.internal_static_OFMatchPB_descriptor;
      }

      public org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB getDefaultInstanceForType() {
        return org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB.getDefaultInstance();
      }

      public org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB build() {
        org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB result = buildPartial();
        // Throws UninitializedMessageException when wildcards was never set. For example,
        // newBuilder().setInputPort(1).build() throws, while buildPartial() returns a message
        // whose hasWildcards() is false.
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies every value unconditionally but sets only the presence bits set in this builder.
       * Values that are not present are already 0, because only setters make them non-zero and the
       * clear methods zero them again. The builder stays usable, and later edits do not affect the
       * returned message.
       */
      public org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB buildPartial() {
        org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB result = new org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
          to_bitField0_ |= 0x00000001;
        }
        result.wildcards_ = wildcards_;
        if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
          to_bitField0_ |= 0x00000002;
        }
        result.inputPort_ = inputPort_;
        if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
          to_bitField0_ |= 0x00000004;
        }
        result.dataLayerSource_ = dataLayerSource_;
        if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
          to_bitField0_ |= 0x00000008;
        }
        result.dataLayerDestination_ = dataLayerDestination_;
        if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
          to_bitField0_ |= 0x00000010;
        }
        result.dataLayerVirtualLAN_ = dataLayerVirtualLAN_;
        if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
          to_bitField0_ |= 0x00000020;
        }
        result.dataLayerVirtualLANPriorityCodePoint_ = dataLayerVirtualLANPriorityCodePoint_;
        if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
          to_bitField0_ |= 0x00000040;
        }
        result.dataLayerType_ = dataLayerType_;
        if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
          to_bitField0_ |= 0x00000080;
        }
        result.networkTypeOfService_ = networkTypeOfService_;
        if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
          to_bitField0_ |= 0x00000100;
        }
        result.networkProtocol_ = networkProtocol_;
        if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
          to_bitField0_ |= 0x00000200;
        }
        result.networkSource_ = networkSource_;
        if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
          to_bitField0_ |= 0x00000400;
        }
        result.networkDestination_ = networkDestination_;
        if (((from_bitField0_ & 0x00000800) == 0x00000800)) {
          to_bitField0_ |= 0x00000800;
        }
        result.transportSource_ = transportSource_;
        if (((from_bitField0_ & 0x00001000) == 0x00001000)) {
          to_bitField0_ |= 0x00001000;
        }
        result.transportDestination_ = transportDestination_;
        // The presence bits are assigned in one step after all values are copied.
        result.bitField0_ = to_bitField0_;
        // Marks this builder clean for its parent builder, if there is one.
        onBuilt();
        return result;
      }

      /**
       * Fast path for another OFMatchPB. Any other Message goes through the base class's
       * reflective merge, which requires the same descriptor type.
       */
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB) {
          return mergeFrom((org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Fields present in other overwrite this builder's values, and fields absent there leave
       * them alone. For example, a builder holding inputPort 5, merged with a message that has
       * only wildcards 1, ends with both fields set.
       */
      public Builder mergeFrom(org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB other) {
        // The identity check skips the work for the default instance, which has no fields and no
        // unknown fields, so merging it would change nothing.
        if (other == org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB.getDefaultInstance()) return this;
        if (other.hasWildcards()) {
          setWildcards(other.getWildcards());
        }
        if (other.hasInputPort()) {
          setInputPort(other.getInputPort());
        }
        if (other.hasDataLayerSource()) {
          setDataLayerSource(other.getDataLayerSource());
        }
        if (other.hasDataLayerDestination()) {
          setDataLayerDestination(other.getDataLayerDestination());
        }
        if (other.hasDataLayerVirtualLAN()) {
          setDataLayerVirtualLAN(other.getDataLayerVirtualLAN());
        }
        if (other.hasDataLayerVirtualLANPriorityCodePoint()) {
          setDataLayerVirtualLANPriorityCodePoint(other.getDataLayerVirtualLANPriorityCodePoint());
        }
        if (other.hasDataLayerType()) {
          setDataLayerType(other.getDataLayerType());
        }
        if (other.hasNetworkTypeOfService()) {
          setNetworkTypeOfService(other.getNetworkTypeOfService());
        }
        if (other.hasNetworkProtocol()) {
          setNetworkProtocol(other.getNetworkProtocol());
        }
        if (other.hasNetworkSource()) {
          setNetworkSource(other.getNetworkSource());
        }
        if (other.hasNetworkDestination()) {
          setNetworkDestination(other.getNetworkDestination());
        }
        if (other.hasTransportSource()) {
          setTransportSource(other.getTransportSource());
        }
        if (other.hasTransportDestination()) {
          setTransportDestination(other.getTransportDestination());
        }
        // Unknown fields from other are merged into any this builder already holds, not swapped
        // in.
        this.mergeUnknownFields(other.getUnknownFields());
        return this;
      }

      /**
       * Same rule as the message's isInitialized, but recomputed on each call because the builder
       * can still change.
       */
      public final boolean isInitialized() {
        if (!hasWildcards()) {
          
          return false;
        }
        return true;
      }

      /**
       * Merges a parsed message into this builder. If parsing fails, the finally block still
       * merges the part read before the error, then the exception is rethrown, so the builder can
       * be left partly updated.
       */
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB parsedMessage = null;
        try {
          // parsePartialFrom does not require wildcards; the required-field check happens only at
          // build().
          parsedMessage = org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // Recovers the partial message from the exception so that the finally block can merge
          // it.
          parsedMessage = (org.galtanix.northboundapi.proto.SBOFMatchesPB.OFMatchPB) e.getUnfinishedMessage();
          throw e;
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * The builder's own presence bits, in the same layout as the message's; buildPartial copies
       * them into the result.
       */
      private int bitField0_;

      // required uint32 wildcards = 1;
      private int wildcards_ ;
      /**
       * <code>required uint32 wildcards = 1;</code>
       */
      public boolean hasWildcards() {
        return ((bitField0_ & 0x00000001) == 0x00000001);
      }
      /**
       * <code>required uint32 wildcards = 1;</code>
       */
      public int getWildcards() {
        return wildcards_;
      }
      /**
       * <code>required uint32 wildcards = 1;</code>
       */
      public Builder setWildcards(int value) {
        // Setting marks the field present even for 0. So setWildcards(0) makes the builder
        // initialized, and writeTo emits field 1 with value 0.
        bitField0_ |= 0x00000001;
        wildcards_ = value;
        // Notifies a parent builder, if there is one, that this builder changed.
        onChanged();
        return this;
      }
      /**
       * <code>required uint32 wildcards = 1;</code>
       */
      public Builder clearWildcards() {
        // Clears the presence bit and zeroes the value, so build() fails again until wildcards is
        // set anew.
        bitField0_ = (bitField0_ & ~0x00000001);
        wildcards_ = 0;
        onChanged();
        return this;
      }

      // optional uint32 inputPort = 2;
      private int inputPort_ ;
      /**
       * <code>optional uint32 inputPort = 2;</code>
       */
      public boolean hasInputPort() {
        return ((bitField0_ & 0x00000002) == 0x00000002);
      }
      /**
       * <code>optional uint32 inputPort = 2;</code>
       */
      public int getInputPort() {
        return inputPort_;
      }
      /**
       * <code>optional uint32 inputPort = 2;</code>
       */
      public Builder setInputPort(int value) {
        bitField0_ |= 0x00000002;
        inputPort_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 inputPort = 2;</code>
       */
      public Builder clearInputPort() {
        bitField0_ = (bitField0_ & ~0x00000002);
        inputPort_ = 0;
        onChanged();
        return this;
      }

      // optional uint64 dataLayerSource = 3;
      private long dataLayerSource_ ;
      /**
       * <code>optional uint64 dataLayerSource = 3;</code>
       */
      public boolean hasDataLayerSource() {
        return ((bitField0_ & 0x00000004) == 0x00000004);
      }
      /**
       * <code>optional uint64 dataLayerSource = 3;</code>
       */
      public long getDataLayerSource() {
        return dataLayerSource_;
      }
      /**
       * <code>optional uint64 dataLayerSource = 3;</code>
       */
      public Builder setDataLayerSource(long value) {
        // Accepts any long. Only the low 48 bits hold the Ethernet address, and any higher bits
        // that are set are still written out.
        bitField0_ |= 0x00000004;
        dataLayerSource_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 dataLayerSource = 3;</code>
       */
      public Builder clearDataLayerSource() {
        bitField0_ = (bitField0_ & ~0x00000004);
        dataLayerSource_ = 0L;
        onChanged();
        return this;
      }

      // optional uint64 dataLayerDestination = 4;
      private long dataLayerDestination_ ;
      /**
       * <code>optional uint64 dataLayerDestination = 4;</code>
       */
      public boolean hasDataLayerDestination() {
        return ((bitField0_ & 0x00000008) == 0x00000008);
      }
      /**
       * <code>optional uint64 dataLayerDestination = 4;</code>
       */
      public long getDataLayerDestination() {
        return dataLayerDestination_;
      }
      /**
       * <code>optional uint64 dataLayerDestination = 4;</code>
       */
      public Builder setDataLayerDestination(long value) {
        bitField0_ |= 0x00000008;
        dataLayerDestination_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint64 dataLayerDestination = 4;</code>
       */
      public Builder clearDataLayerDestination() {
        bitField0_ = (bitField0_ & ~0x00000008);
        dataLayerDestination_ = 0L;
        onChanged();
        return this;
      }

      // optional uint32 dataLayerVirtualLAN = 5;
      private int dataLayerVirtualLAN_ ;
      /**
       * <code>optional uint32 dataLayerVirtualLAN = 5;</code>
       */
      public boolean hasDataLayerVirtualLAN() {
        return ((bitField0_ & 0x00000010) == 0x00000010);
      }
      /**
       * <code>optional uint32 dataLayerVirtualLAN = 5;</code>
       */
      public int getDataLayerVirtualLAN() {
        return dataLayerVirtualLAN_;
      }
      /**
       * <code>optional uint32 dataLayerVirtualLAN = 5;</code>
       */
      public Builder setDataLayerVirtualLAN(int value) {
        bitField0_ |= 0x00000010;
        dataLayerVirtualLAN_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 dataLayerVirtualLAN = 5;</code>
       */
      public Builder clearDataLayerVirtualLAN() {
        bitField0_ = (bitField0_ & ~0x00000010);
        dataLayerVirtualLAN_ = 0;
        onChanged();
        return this;
      }

      // optional uint32 dataLayerVirtualLANPriorityCodePoint = 6;
      private int dataLayerVirtualLANPriorityCodePoint_ ;
      /**
       * <code>optional uint32 dataLayerVirtualLANPriorityCodePoint = 6;</code>
       */
      public boolean hasDataLayerVirtualLANPriorityCodePoint() {
        return ((bitField0_ & 0x00000020) == 0x00000020);
      }
      /**
       * <code>optional uint32 dataLayerVirtualLANPriorityCodePoint = 6;</code>
       */
      public int getDataLayerVirtualLANPriorityCodePoint() {
        return dataLayerVirtualLANPriorityCodePoint_;
      }
      /**
       * <code>optional uint32 dataLayerVirtualLANPriorityCodePoint = 6;</code>
       */
      public Builder setDataLayerVirtualLANPriorityCodePoint(int value) {
        bitField0_ |= 0x00000020;
        dataLayerVirtualLANPriorityCodePoint_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 dataLayerVirtualLANPriorityCodePoint = 6;</code>
       */
      public Builder clearDataLayerVirtualLANPriorityCodePoint() {
        bitField0_ = (bitField0_ & ~0x00000020);
        dataLayerVirtualLANPriorityCodePoint_ = 0;
        onChanged();
        return this;
      }

      // optional uint32 dataLayerType = 7;
      private int dataLayerType_ ;
      /**
       * <code>optional uint32 dataLayerType = 7;</code>
       */
      public boolean hasDataLayerType() {
        return ((bitField0_ & 0x00000040) == 0x00000040);
      }
      /**
       * <code>optional uint32 dataLayerType = 7;</code>
       */
      public int getDataLayerType() {
        return dataLayerType_;
      }
      /**
       * <code>optional uint32 dataLayerType = 7;</code>
       */
      public Builder setDataLayerType(int value) {
        bitField0_ |= 0x00000040;
        dataLayerType_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 dataLayerType = 7;</code>
       */
      public Builder clearDataLayerType() {
        bitField0_ = (bitField0_ & ~0x00000040);
        dataLayerType_ = 0;
        onChanged();
        return this;
      }

      // optional uint32 networkTypeOfService = 8;
      private int networkTypeOfService_ ;
      /**
       * <code>optional uint32 networkTypeOfService = 8;</code>
       *
       * <pre>
       * network layer
       * </pre>
       */
      public boolean hasNetworkTypeOfService() {
        return ((bitField0_ & 0x00000080) == 0x00000080);
      }
      /**
       * <code>optional uint32 networkTypeOfService = 8;</code>
       *
       * <pre>
       * network layer
       * </pre>
       */
      public int getNetworkTypeOfService() {
        return networkTypeOfService_;
      }
      /**
       * <code>optional uint32 networkTypeOfService = 8;</code>
       *
       * <pre>
       * network layer
       * </pre>
       */
      public Builder setNetworkTypeOfService(int value) {
        bitField0_ |= 0x00000080;
        networkTypeOfService_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 networkTypeOfService = 8;</code>
       *
       * <pre>
       * network layer
       * </pre>
       */
      public Builder clearNetworkTypeOfService() {
        bitField0_ = (bitField0_ & ~0x00000080);
        networkTypeOfService_ = 0;
        onChanged();
        return this;
      }

      // optional uint32 networkProtocol = 9;
      private int networkProtocol_ ;
      /**
       * <code>optional uint32 networkProtocol = 9;</code>
       */
      public boolean hasNetworkProtocol() {
        return ((bitField0_ & 0x00000100) == 0x00000100);
      }
      /**
       * <code>optional uint32 networkProtocol = 9;</code>
       */
      public int getNetworkProtocol() {
        return networkProtocol_;
      }
      /**
       * <code>optional uint32 networkProtocol = 9;</code>
       */
      public Builder setNetworkProtocol(int value) {
        bitField0_ |= 0x00000100;
        networkProtocol_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 networkProtocol = 9;</code>
       */
      public Builder clearNetworkProtocol() {
        bitField0_ = (bitField0_ & ~0x00000100);
        networkProtocol_ = 0;
        onChanged();
        return this;
      }

      // optional fixed32 networkSource = 10;
      private int networkSource_ ;
      /**
       * <code>optional fixed32 networkSource = 10;</code>
       */
      public boolean hasNetworkSource() {
        return ((bitField0_ & 0x00000200) == 0x00000200);
      }
      /**
       * <code>optional fixed32 networkSource = 10;</code>
       */
      public int getNetworkSource() {
        return networkSource_;
      }
      /**
       * <code>optional fixed32 networkSource = 10;</code>
       */
      public Builder setNetworkSource(int value) {
        // Stores any int. A negative value stands for an address with its top bit set and is still
        // written as four bytes.
        bitField0_ |= 0x00000200;
        networkSource_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional fixed32 networkSource = 10;</code>
       */
      public Builder clearNetworkSource() {
        bitField0_ = (bitField0_ & ~0x00000200);
        networkSource_ = 0;
        onChanged();
        return this;
      }

      // optional fixed32 networkDestination = 11;
      private int networkDestination_ ;
      /**
       * <code>optional fixed32 networkDestination = 11;</code>
       */
      public boolean hasNetworkDestination() {
        return ((bitField0_ & 0x00000400) == 0x00000400);
      }
      /**
       * <code>optional fixed32 networkDestination = 11;</code>
       */
      public int getNetworkDestination() {
        return networkDestination_;
      }
      /**
       * <code>optional fixed32 networkDestination = 11;</code>
       */
      public Builder setNetworkDestination(int value) {
        bitField0_ |= 0x00000400;
        networkDestination_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional fixed32 networkDestination = 11;</code>
       */
      public Builder clearNetworkDestination() {
        bitField0_ = (bitField0_ & ~0x00000400);
        networkDestination_ = 0;
        onChanged();
        return this;
      }

      // optional uint32 transportSource = 12;
      private int transportSource_ ;
      /**
       * <code>optional uint32 transportSource = 12;</code>
       *
       * <pre>
       * transport layer
       * </pre>
       */
      public boolean hasTransportSource() {
        return ((bitField0_ & 0x00000800) == 0x00000800);
      }
      /**
       * <code>optional uint32 transportSource = 12;</code>
       *
       * <pre>
       * transport layer
       * </pre>
       */
      public int getTransportSource() {
        return transportSource_;
      }
      /**
       * <code>optional uint32 transportSource = 12;</code>
       *
       * <pre>
       * transport layer
       * </pre>
       */
      public Builder setTransportSource(int value) {
        // Stored as given, with no port-range check, so a value above 65535 is written unchanged.
        bitField0_ |= 0x00000800;
        transportSource_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 transportSource = 12;</code>
       *
       * <pre>
       * transport layer
       * </pre>
       */
      public Builder clearTransportSource() {
        bitField0_ = (bitField0_ & ~0x00000800);
        transportSource_ = 0;
        onChanged();
        return this;
      }

      // optional uint32 transportDestination = 13;
      private int transportDestination_ ;
      /**
       * <code>optional uint32 transportDestination = 13;</code>
       */
      public boolean hasTransportDestination() {
        return ((bitField0_ & 0x00001000) == 0x00001000);
      }
      /**
       * <code>optional uint32 transportDestination = 13;</code>
       */
      public int getTransportDestination() {
        return transportDestination_;
      }
      /**
       * <code>optional uint32 transportDestination = 13;</code>
       */
      public Builder setTransportDestination(int value) {
        bitField0_ |= 0x00001000;
        transportDestination_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>optional uint32 transportDestination = 13;</code>
       */
      public Builder clearTransportDestination() {
        bitField0_ = (bitField0_ & ~0x00001000);
        transportDestination_ = 0;
        onChanged();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:OFMatchPB)
    }

    static {
      // Built through the noInit constructor, which only sets empty unknown fields. initFields
      // then zeroes the values, and bitField0_ stays 0, so no field is present.
      defaultInstance = new OFMatchPB(true);
      defaultInstance.initFields();
    }

    // @@protoc_insertion_point(class_scope:OFMatchPB)
  }

  /**
   * Message descriptor, set once by the assigner in the static block below. The getDescriptor
   * methods of the message and its Builder read it, and the enum reads it through them.
   */
  private static com.google.protobuf.Descriptors.Descriptor
    internal_static_OFMatchPB_descriptor;
  /**
   * Reflection table that maps field descriptors to accessor methods;
   * internalGetFieldAccessorTable binds it to the classes on first use.
   */
  private static
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_OFMatchPB_fieldAccessorTable;

  /**
   * Returns the file-level descriptor that the static block below builds.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // The serialized file descriptor, split into string pieces that are joined. The protobuf
    // library parses it, and it must stay consistent with the field numbers and wire types used by
    // the parsing and writing code above.
    java.lang.String[] descriptorData = {
      "\n\023SBOFMatchesPB.proto\"\267\005\n\tOFMatchPB\022\021\n\tw" +
      "ildcards\030\001 \002(\r\022\021\n\tinputPort\030\002 \001(\r\022\027\n\017dat" +
      "aLayerSource\030\003 \001(\004\022\034\n\024dataLayerDestinati" +
      "on\030\004 \001(\004\022\033\n\023dataLayerVirtualLAN\030\005 \001(\r\022,\n" +
      "$dataLayerVirtualLANPriorityCodePoint\030\006 " +
      "\001(\r\022\025\n\rdataLayerType\030\007 \001(\r\022\034\n\024networkTyp" +
      "eOfService\030\010 \001(\r\022\027\n\017networkProtocol\030\t \001(" +
      "\r\022\025\n\rnetworkSource\030\n \001(\007\022\032\n\022networkDest" +
      "ination\030\013 \001(\007\022\027\n\017transportSource\030\014 \001(\r\022\034" +
      "\n\024transportDestination\030\r \001(\r\"\311\002\n\021OFWildc" +
      "ardFlagsPB\022\020\n\tOFPFW_ALL\020\377\377\377\001\022\021\n\rOFPFW_IN" +
      "_PORT\020\001\022\021\n\rOFPFW_DL_VLAN\020\002\022\020\n\014OFPFW_DL_S" +
      "RC\020\004\022\020\n\014OFPFW_DL_DST\020\010\022\021\n\rOFPFW_DL_TYPE\020" +
      "\020\022\022\n\016OFPFW_NW_PROTO\020 \022\020\n\014OFPFW_TP_SRC\020@\022" +
      "\021\n\014OFPFW_TP_DST\020\200\001\022\025\n\020OFPFW_NW_SRC_ALL\020\200" +
      "@\022\026\n\021OFPFW_NW_SRC_MASK\020\200~\022\026\n\020OFPFW_NW_DS" +
      "T_ALL\020\200\200 \022\027\n\021OFPFW_NW_DST_MASK\020\200\200?\022\027\n\021O" +
      "FPFW_DL_VLAN_PCP\020\200\200@\022\023\n\014OFPFW_NW_TOS\020\200\200" +
      "\200\001B\"\n org.galtanix.northboundapi.proto"
    };
    // Callback run once the file descriptor is built. It publishes the descriptors into the static
    // fields that the rest of this class reads.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
      new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
        public com.google.protobuf.ExtensionRegistry assignDescriptors(
            com.google.protobuf.Descriptors.FileDescriptor root) {
          descriptor = root;
          // OFMatchPB is the message type at index 0 of the file.
          internal_static_OFMatchPB_descriptor =
            getDescriptor().getMessageTypes().get(0);
          // The names are CamelCase field names in field-number order. The library derives the
          // getX, hasX, setX and clearX method names from them, so renaming an accessor without
          // updating this list breaks reflection.
          internal_static_OFMatchPB_fieldAccessorTable = new
            com.google.protobuf.GeneratedMessage.FieldAccessorTable(
              internal_static_OFMatchPB_descriptor,
              new java.lang.String[] { "Wildcards", "InputPort", "DataLayerSource", "DataLayerDestination", "DataLayerVirtualLAN", "DataLayerVirtualLANPriorityCodePoint", "DataLayerType", "NetworkTypeOfService", "NetworkProtocol", "NetworkSource", "NetworkDestination", "TransportSource", "TransportDestination", });
          // Returning null means no extension registry is needed for this file.
          return null;
        }
      };
    // Builds the file descriptor from the joined data with no dependency files, then calls the
    // assigner. This runs during class initialization, before any descriptor is returned to a
    // caller.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        }, assigner);
  }

  // @@protoc_insertion_point(outer_class_scope)
}
