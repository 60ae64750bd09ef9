package jalterix.message;

import jalterix.Device;
import jalterix.EIException;
import jalterix.AgentException;

import java.io.ByteArrayOutputStream;

import tool.Tool;

/**
 * The data of one "set controller config page" request (EI 0x02): the page and subpage, an
 * optional 4-byte specific parameter (for example the protocol index of page 2/4) and the data
 * blocks to change. Each block entry, little-endian:
 * 2-byte block index, 1-byte kind, 1 reserved byte, 2-byte payload length, payload.
 * Kind 0 (masked number): 8-byte mask then 8-byte value; a mask of 0 replaces the whole block.
 * Kind 1 (text): the characters.
 * Kind 2 (field in the block): 2-byte offset in the block, 2-byte length, 8-byte value.
 */
public class SetPageData {

	/**
	 * Entry kind codes, written into byte 2 of each entry head.
	 */
	public static final int BLOCK_MASKED = 0;
	public static final int BLOCK_TEXT = 1;
	public static final int BLOCK_FIELD = 2;

	int page;
	int subPage;
	/**
	 * Stored as given by setSpecificParameter, not copied. Empty until one is set, and reset by
	 * clearPageData.
	 */
	byte[] specificParameter = new byte[0];
	ByteArrayOutputStream blocks = new ByteArrayOutputStream();

	/**
	 * The page and subpage numbers are kept; only the entries and the specific parameter are
	 * dropped.
	 */
	public void clearPageData() {
		blocks.reset();
		specificParameter = new byte[0];
	}

	public void setPageNumber(int page, int subPage) {
		this.page = page;
		this.subPage = subPage;
	}

	public int getPage() {
		return page;
	}

	public int getSubPage() {
		return subPage;
	}

	public void setSpecificParameter(byte[] param) {
		specificParameter = param;
	}

	public byte[] getSpecificParameter() {
		return specificParameter;
	}

	/**
	 * The block entries added since the last clearPageData, without the specific parameter.
	 */
	public byte[] getDataBlock() {
		return blocks.toByteArray();
	}

	private void addEntry(long blockIndex, int kind, byte[] payload) {
		byte[] head = new byte[6];
		// Only the low 16 bits of the block index are written. Byte 3 stays 0 as the reserved
		// byte.
		Tool.setValue(head, (int) blockIndex, 0, 2);
		head[2] = (byte) kind;
		Tool.setValue(head, payload.length, 4, 2);
		blocks.write(head, 0, head.length);
		blocks.write(payload, 0, payload.length);
	}

	private void addMasked(long blockIndex, long mask, long value) {
		byte[] payload = new byte[16];
		Tool.setValue(payload, mask, 0, 8);
		Tool.setValue(payload, value, 8, 8);
		addEntry(blockIndex, BLOCK_MASKED, payload);
	}

	private void addText(long blockIndex, String text) {
		addEntry(blockIndex, BLOCK_TEXT, text.getBytes());
	}

	private void addField(long blockIndex, long offset, long length, long value) {
		// 12-byte payload: 2-byte offset, 2-byte length, 8-byte value.
		byte[] payload = new byte[12];
		Tool.setValue(payload, (int) offset, 0, 2);
		Tool.setValue(payload, (int) length, 2, 2);
		Tool.setValue(payload, value, 4, 8);
		addEntry(blockIndex, BLOCK_FIELD, payload);
	}

	public void addDataBlock(int blockIndex, int mask, int value) {
		// The int mask and value are widened without sign. For example, a mask of -1 becomes
		// 0x00000000FFFFFFFF, not all ones.
		addMasked(blockIndex, mask & 0xFFFFFFFFL, value & 0xFFFFFFFFL);
	}

	public void addDataBlock(int blockIndex, int mask, long value) {
		addMasked(blockIndex, mask & 0xFFFFFFFFL, value);
	}

	public void addDataBlock(int blockIndex, long mask, long value) {
		addMasked(blockIndex, mask, value);
	}

	public void addDataBlock(long blockIndex, int mask, int value) {
		addMasked(blockIndex, mask & 0xFFFFFFFFL, value & 0xFFFFFFFFL);
	}

	public void addDataBlock(long blockIndex, long mask, int value) {
		addMasked(blockIndex, mask, value & 0xFFFFFFFFL);
	}

	public void addDataBlock(long blockIndex, long mask, long value) {
		addMasked(blockIndex, mask, value);
	}

	public void addDataBlock(int blockIndex, int mask, char value) {
		// A char widens without sign, so the value is its code, 0 to 0xFFFF.
		addMasked(blockIndex, mask & 0xFFFFFFFFL, value);
	}

	/**
	 * Text blocks replace the whole block; the mask is not used.
	 */
	public void addDataBlock(int blockIndex, int mask, String value) {
		addText(blockIndex, value);
	}

	public void addDataBlock(long blockIndex, long mask, String value) {
		// The mask is ignored here as well.
		addText(blockIndex, value);
	}

	/**
	 * Writes value as a length-byte field at offset of the block.
	 */
	public void addDataBlock(int blockIndex, int offset, int length, int value) {
		addField(blockIndex, offset, length, value & 0xFFFFFFFFL);
	}

	public void addDataBlock(long blockIndex, long offset, long length, int value) {
		addField(blockIndex, offset, length, value & 0xFFFFFFFFL);
	}

	/**
	 * Reads the page back into the device after it was set, so the device holds the new values.
	 */
	public void updatePageData(Device device) throws AgentException, EIException {
		// Does nothing when page/subPage is not listed in Device.CFG_PAGES. Only the first
		// matching entry is reloaded.
		for (int i = 0; i < Device.CFG_PAGES.length; i++) {
			if (Device.CFG_PAGES[i][0] == page && Device.CFG_PAGES[i][1] == subPage) {
				device.initControllerPagesData(new int[][] { Device.CFG_PAGES[i] });
				return;
			}
		}
	}
}
