/*
 * Computes the verification frames for one member's bytecode and writes them out as a stack-map
 * attribute. The static entry points split the code into basic blocks, then emitFrames carries the
 * type state from the first block through its successors and exception handlers, depth-first, with
 * each recursive step on a new generator built from the current one. Blocks that are never reached
 * are overwritten in the code array with nop/goto or athrow filler. Then buildStackMap or
 * buildFrames walks the blocks in order and writes a frame for each block that needs one. The
 * BasicBlock objects carry the shared state (locals, stack, visited flag, frameMode) that
 * propagation writes and the writers read, so emitFrames must run first.
 */
package selrovo;

import java.util.ArrayList;

public class StackMapGenerator extends FrameWriterBase {
	// These are the entry points used when writing the class file.
	// 'generate' writes the frames through a ByteVector, while
	// 'generateAttribute' writes them through a FrameBuilder.
	// Both return null when the member has no code or no blocks.
	public static StackMapAttribute generate(ClassData owner, MemberDescriptor member)
			throws FrameException {	
		// A member without a code attribute gets no map at all.
		CodeAttribute codeAttrib = member.getCodeAttribute();
		if(codeAttrib == null)
			return null;
		BasicBlock[] blocks;
		try {
			// A NullFrameException from block building, like a null result, means there is nothing
			// to map, so the member gets no attribute instead of an error.
			blocks = BasicBlock.buildBlocks(member, codeAttrib, true);
		} catch(NullFrameException ex) {
			return null;
		}
		if(blocks == null)
			return null;
		StackMapGenerator mapper = new StackMapGenerator(owner, member, codeAttrib);
		try {
			mapper.emitFrames(blocks, codeAttrib.getBytecode());
		} catch(FrameException ex) {
			// The failure is wrapped together with the member, so the error points to the member
			// whose frames could not be computed.
			throw new FrameException(member,ex);
		}
		return mapper.buildStackMap(blocks);
	}

	/**
	 * Runs the same steps as generate and differs only in the final writer; buildFrames can also
	 * return null when no block needs a frame.
	 */
	public static AttributeData generateAttribute(ClassData owner, MemberDescriptor member)
			throws FrameException {
		CodeAttribute codeAttrib = member.getCodeAttribute();
		if(codeAttrib == null)
			return null;
		BasicBlock[] blocks;
		try {
			blocks = BasicBlock.buildBlocks(member, codeAttrib, true);
		} catch(NullFrameException ex) {
			return null;
		}
		if(blocks == null)
			return null;
		StackMapGenerator mapper = new StackMapGenerator(owner,
						member, codeAttrib);
		try {
			mapper.emitFrames(blocks, codeAttrib.getBytecode());
		} catch(FrameException ex) {
			throw new FrameException(member,ex);
		}
		return mapper.buildFrames(member.getConstantPool(), blocks);
	}

	public StackMapGenerator(ClassData owner, MemberDescriptor member,
			CodeAttribute code) {
		// The working state starts from the code's max stack and max locals, and the argument
		// types are taken from the member's descriptor.
		super(owner, member.getConstantPool(), code.getMaxStack(), code.getMaxLocals(),
			BasicBlock.argumentTypes(member.getDescriptor()));
	}

	// This creates a copy for the recursive calls to "propagateBlock".
	protected StackMapGenerator(StackMapGenerator ancestor) {
		super(ancestor);
	}

	// Propagates the frames from the first block, patches the blocks that
	// were never reached, and then registers the types of all reached blocks.
	void emitFrames(BasicBlock[] blocks, byte[] code)
			throws FrameException {
		// blocks[0] is the method entry, so the array must be non-empty. fixDeadBlocks has to come
		// after propagation because it relies on the visited flags that propagation sets.
		propagateBlock(code, blocks[0]);
		fixDeadBlocks(code, blocks);
		try {
			collectLists(code, blocks);
		} catch(ByteCodeException ex) {
			// A bytecode error from registering the types becomes a FrameException, with a message
			// taken from the string table.
			throw new FrameException(decrypt(4064, -4721), ex);
		}
	}

	private void propagateBlock(byte[] code, BasicBlock block)
			throws FrameException {
		// Loads the block's entry state into this generator's working stack and locals before its
		// instructions are simulated.
		copyTypes(block.stackSize, block.stack, stack);
		stackSize = block.stackSize;
		copyTypes(block.locals.length, block.locals, this.locals);
		// The exception handlers covering the block get the entry state,
		// and again the state after every instruction.
		walkBranches(code, block.handlers);
		for(int pos = block.start, lim
					= block.start + block.length;
					pos < lim;)
		{
			// execute returns the length of the instruction at pos, which moves pos to the next
			// one. Handlers are merged after every step because an exception can be thrown at any
			// instruction in the block.
			pos += execute(pos, code);
			walkBranches(code, block.handlers);
		}
		// Visit all blocks that can be reached from 'block'.
		if(block.successors == null)
			return;
		for(int scan = 0; scan < block.successors.length; scan++) {
			BasicBlock branch = block.successors[scan];
			try {
				// A visited successor already has an entry frame, so the current locals and stack
				// are merged into it instead of walking it again. An unvisited one gets the
				// current state as its entry frame and is walked recursively, so recursion depth
				// grows with the longest chain of newly reached blocks.
				if(branch.isVisited()) {
					mergeLocals(branch, true);
					continue;
				}
			} catch(FrameException ex) {
				// passThrough rethrows the same exception object without wrapping it.
				throw passThrough(ex);
			}
			computeInputs(branch);
			new StackMapGenerator(this).propagateBlock(code, branch); // Recursion!
		}
	}

	// Merges the current state into every handler of the list and visits
	// the handlers that were not visited yet.
	private void walkBranches(byte[] code, BlockLink link)
			throws FrameException {
		for(; link != null; link = link.next) {
			// The handler's entry state depends only on the locals, not on the current stack, so
			// mergeLocals is called with mergeStack false.
			BasicBlock follow = (BasicBlock)link.target;
			if(follow.isVisited()) { // The handler already has a frame.
				mergeLocals(follow, false);
				// A handler's stack holds exactly the caught exception, so its slot 0 is merged
				// with the catch type. A visited handler with an empty stack cannot be right and
				// is reported together with the catch index.
				if(follow.stackSize >= 1) {
					try {
						follow.stack[0] = mergeTypes(
								objectTypeFor(link.catchType),
								follow.stack[0]);
					} catch(FrameException ex) {
						throw passThrough(ex);
					}
				} else {
					throw new FrameException(decrypt(4066, -24028)
							+link.catchType);
				}
			} else {
				// Start the handler with the caught type on the stack.
				pushCaughtType(follow, link.catchType);
				new StackMapGenerator(this)
						.propagateBlock(code, follow); // Recursion!
			}
	
		}
	}

	private void mergeLocals(BasicBlock follow, boolean mergeStack)
			throws FrameException {
		// The count comes from this generator, so follow.locals must be at least as long as the
		// working locals.
		int count = this.locals.length;
		try {
			for(int pos = 0; pos < count; pos++) {
				// resolveType turns a wide type whose second slot is not top into top before the
				// merge.
				follow.locals[pos]
					= mergeTypes(resolveType(this.locals, count, pos), follow.locals[pos]);
			}
		} catch(FrameException ex) {
			throw passThrough(ex);
		}
		if(mergeStack) {
			count = stackSize;
			try {
				for(int pos = 0; pos < count; pos++) {
					follow.stack[pos]
						= mergeTypes(stack[pos], follow.stack[pos]);
				}
			} catch(FrameException ex) {
				throw passThrough(ex);
			}
		}
	}

	/**
	 * The frame already stored in the target block wins. The incoming type is only recorded when
	 * the stored one is uninitialized, and any other stored kind ends in a RuntimeException.
	 */
	private Pool mergeTypes(Pool base, Pool adjust)
			throws FrameException {
		if(base == adjust)
			return adjust; // Just to make the check fast.
		if(adjust instanceof ObjectType
				|| adjust instanceof NullType) {
			return adjust; // Object and null types are kept as they are.
		}
		if(adjust instanceof UninitializedType) {
			((UninitializedType)adjust).mergeWith(base);
			return adjust; // The merge is recorded in the uninitialized type.
		}
		throw new RuntimeException(decrypt(4065, -17098));
	}

	private void computeInputs(BasicBlock branch)
			throws FrameException {
		// The fresh array has the working stack's capacity. Only the first stackSize entries are
		// filled, and that height is passed on unchanged.
		Pool[] types = Pool.newArray(stack.length);
		int stackHeight = stackSize;
		mergeCount(stackHeight, stack, types);
		pushInputs(branch, stackHeight, types);
	}

	private void pushCaughtType(BasicBlock branch, int catchType)
			throws FrameException {
		Pool[] types = Pool.newArray(stack.length);
		// A handler always starts with exactly one stack item, the caught type.
		types[0] = objectTypeFor(catchType).copy();
		pushInputs(branch, 1, types);
	}

	private ObjectType objectTypeFor(int classIndex) {
		// An exception-table catch index of 0 catches any exception, so that case gets a fixed
		// name from the string table instead of a constant-pool lookup.
		return new ObjectType(
				classIndex == 0 ? decrypt(4067, -26333):constantPool.getClassName(classIndex));
	}

	private void pushInputs(BasicBlock branch, int stackHeight, Pool[] types)
			throws FrameException {
		int arrayLength = locals.length;
		Pool[] real = Pool.newArray(arrayLength);
		// count trims trailing top slots from the locals list handed to setFrame, while real still
		// holds every slot.
		int count = mergeCount(arrayLength, locals, real);
		branch.setFrame(stackHeight, types, count, real);
	}

	protected static int mergeCount(int limit, Pool[] source, Pool[] types) {
		// Returns the number of slots up to and including the last non-top one. Example: [int,
		// long, top, top, top] gives last 0, then 2 (the long also covers slot 2), so the result
		// is 3.
		int last = -1;
		for(int scan = 0; scan < limit; scan++) {
			Pool type = resolveType(source, limit, scan);
			types[scan] = type.copy();
			// top is compared by identity, so only that one shared instance counts as empty.
			if(type != top)
				last = type.isWide() ? scan + 1 : scan;
		}
		return last + 1;
	}

	protected static void copyTypes(int limit, Pool[] from, Pool[] to) {
		try {
			// Only references are assigned; the target array shares the Pool objects with the
			// source.
			for(int pos = 0; pos < limit; pos++)
				to[pos] = from[pos];
		} catch(RuntimeException ex) {
			throw passThrough(ex);
		}
	}

	private static Pool resolveType(Pool[] types, int limit, int pos) {
		try {
			Pool type = types[pos];
			// A narrow type, or a wide type in the last slot, is returned unchanged.
			if(!type.isWide() || pos + 1 >= limit)
				return type;
			// A wide type must be followed by the top type.
			if(types[pos + 1] != top)
				return top;
			return type; // It was already correct.
		} catch(RuntimeException ex) {
			throw passThrough(ex);
		}
	}

	// This patches all the blocks that were never visited.
	private void fixDeadBlocks(byte[] code, BasicBlock[] blocks)
			throws FrameException {
		for(BasicBlock block : blocks) {
			// Only unvisited blocks are overwritten in the code array. Just the first handler link
			// of such a block is checked.
			if(block.isVisited()) // Reached blocks are left alone.
				continue;
			padBlock(code, block);
			// The first handler of a patched block is patched as well
			// when it was not visited.
			BlockLink link = block.handlers;
			if(link == null)
				continue;
			BasicBlock follow = (BasicBlock)link.target;
			if(!follow.isVisited()) {
				pushCaughtType(follow, link.catchType);
				padBlock(code, follow);
				// frameMode 1 makes the patched handler's frame depend on whether the preceding
				// block ends the flow.
				follow.frameMode = 1;
			}
		}
	}

// This is used by fixDeadBlocks.
	private void padBlock(byte[] code, BasicBlock block)
			throws FrameException {
		int start = block.start;
		// delta is the number of filler bytes before a 3-byte goto. Example: length 5 gives nops
		// at +0 and +1, goto at +2, and offset -2 at +3..+4.
		int delta = block.length - 3;
		if(delta >= 0) { // Fill with "nop"s and end with a "goto" back to the start.
			int pos = 0;
			// A self-looping block keeps the frame already present and is marked 0, so the writers
			// give it a same frame.
			block.frameMode = 0;
			for(; pos < delta; pos++) {
				code[start + pos] = 0;
			}
			// -89 is the signed byte for goto (167).
			code[start + delta] = -89; // goto
			// The branch offset is relative to the goto opcode at start+delta, so -delta lands on
			// the block start. With length 3, delta is 0 and the goto jumps to itself.
			ByteUtil.putShort(-delta, code, start + delta + 1);
		} else { // Too short for a "goto": end the block with "athrow" (191).
			// Length 2 is a nop then athrow, and length 1 is athrow alone.
			if(delta == -1)
				code[start] = 0; // nop
			code[start + block.length - 1] = -65;
			block.frameMode = 1; // Make it a full block
			// athrow needs a throwable on the stack, so the block gets an entry frame holding the
			// catch-any type.
			pushCaughtType(block, 0);
		}
	}

	// This registers the types of all visited blocks.
	private void collectLists(byte[] code, BasicBlock[] blocks)
			throws ByteCodeException, FrameException {
		// Each register call gets the running counter and returns the next one, so types are
		// registered in block order, locals before stack.
		ArrayList work = new ArrayList<>();
		int counter = 0;
		for(BasicBlock block : blocks) {
			if(block.isVisited()) {
				int topLocal = block.locals.length, topStack = block.stackSize;
				for(int pos = 0; pos < topLocal; pos++) {
					counter = block.locals[pos].register(work,
							counter, context);
				}
				for(int pos = 0; pos < topStack; pos++) {
					counter = block.stack[pos].register(work,
							counter, context);
				}
			}
		}
	}

	//============================================
	// Writes the frames of all blocks that need one into a ByteVector.
	public StackMapAttribute buildStackMap(BasicBlock[] blocks) {
		// The first frame's offset_delta is its absolute offset, and each later one is its offset
		// minus the previous frame's offset minus 1. Example: block0 length 4 with no frame leaves
		// delta 4 for block1 at offset 4. Block1 length 6 then leaves delta 5 for a frame at
		// offset 10 (10-4-1).
		ByteVector vector = new ByteVector(32);
		int blockCount = blocks.length;
		BasicBlock prior = blocks[0];
		int delta = prior.length;
		// When the entry block needs a frame, a same frame at 0 is written and delta drops by one
		// for the following block.
		if(prior.frameMode > 0) {
			vector.writeSameFrame(0);
			delta--;
		}
		for(int pos = 1; pos < blockCount; pos++) {
			BasicBlock follow = blocks[pos];
			if(needsFrame(follow, blocks[pos - 1])) {
				// prepareFrame is called before the block's localCount and locals are read by
				// computeDelta.
				follow.prepareFrame();
				emitEntry(vector, follow, computeDelta(
						prior.localCount, prior.locals,
						follow.localCount, follow.locals), delta, prior);
				delta = follow.length - 1;
				prior = follow;
			} else if(follow.frameMode == 0) {
				vector.writeSameFrame(delta);
				delta = follow.length - 1;
				prior = follow;
			} else
				delta += follow.length; // Accumulate special blocks
		}
		return vector.toAttribute(constantPool);
	}

	// This determines if a block needs a frame.
	private boolean needsFrame(BasicBlock follow, BasicBlock precede) {
	// Blocks that always need a frame.
		if(follow.frameMode > 1)
			return true;
		// Blocks that never need a frame.
		if(follow.frameMode < 1)
			return false;
		// Otherwise it depends on the preceding block.
		return precede.endsFlow;
	}

	// This writes out the frame of 'follow' to the vector, using the
	// most compact category that fits.
	private void emitEntry(ByteVector vector,
			BasicBlock follow, int deltaLocals, int offset, BasicBlock precede) {
		// A deltaLocals of -100 fails every range test below and so ends in a full frame.
		Attribute[] types = Pool.getAttributes();
		// "same"
		if(follow.stackSize == 0 && deltaLocals == 0) {
			vector.writeSameFrame(offset);
			return;
		}
		// "same_locals_1_stack_item"
		if(follow.stackSize == 1 && deltaLocals == 0) {
			Pool base = follow.stack[0];
			vector.writeSameLocals1StackItemFrame(offset, base.getTag(),
					base.getInfo(constantPool));
			return;
		}
		// "same_locals_1_stack_item" with a single wide stack item.
		if(follow.stackSize == 2 && deltaLocals == 0
				&& follow.stack[0].isWide()) {
			Pool base = follow.stack[0];
			vector.writeSameLocals1StackItemFrame(offset, base.getTag(),
					base.getInfo(constantPool));
			return;
		}
		// "chop"
		if(follow.stackSize == 0 && deltaLocals <= 0
						&& deltaLocals >= -3) {
			vector.writeChopFrame(offset, -deltaLocals);
			return;
		}
		// "append"
		if(follow.stackSize == 0 && deltaLocals > 0 && deltaLocals <= 3) {
			int[] infos = new int[deltaLocals];
			// added is a slot count starting at the old end, while deltaLocals counts entries. For
			// example, one new long gives added 2 and deltaLocals 1.
			int added = follow.localCount - precede.localCount;
			vector.writeAppendFrame(offset,
					collectTypeIndices(added, precede.localCount, infos,
							follow.locals), infos);
			return;
		}
		// "full"
		int[] stackInfos = new int[follow.stackSize];
		int[] stackTags = collectTypeIndices(follow.stackSize, 0, stackInfos,
				follow.stack);
		int[] localInfos = new int[follow.localCount];
		vector.writeFullFrame(offset,
				collectTypeIndices(follow.localCount, 0, localInfos,
						follow.locals), localInfos, stackTags, stackInfos);
	}

// Collects the tags and the infos of 'count' slots starting at 'offset'.
	private int[] collectTypeIndices(int count, int offset, int[] infos,
			Pool[] types) {
		// Produces one tag and one info per entry, skipping the second slot of a wide type.
		// Example: [int, long, top] with count 3 gives 2 tags.
		int realCount = countSlots(types, offset, offset + count);
		int[] tags = new int[realCount];
		int pos = 0;
		for(int scan = 0; scan < count; scan++) {
			Pool type = types[offset + scan];
			try {
				tags[pos] = type.getTag();
				infos[pos] = type.getInfo(constantPool);
			} catch(RuntimeException ex) {
				throw passThrough(ex);
			}
			if(type.isWide())
				scan++;
			pos++;
		}
		return tags;
	}

	// Returns the number of locals added (positive) or removed (negative),
	// or -100 when the common locals differ.
	private static int computeDelta(int oldEnd, Pool[] previous,
			int newEnd, Pool[] types) {
		// Compares the slots both frames share. Example: old [int, int], new [int, int, long, top]
		// gives common 2, the slots match, and the result is +1 entry. The reverse gives -1.
		int diff = newEnd - oldEnd;
		int common = diff > 0 ? oldEnd:newEnd;
		try {
			if(!allMatch(previous, types, common))
				return -100;
		} catch(RuntimeException ex) {
			throw passThrough(ex);
		}
		if(diff > 0)
			return countSlots(types, common, newEnd);
		return -countSlots(previous, common, oldEnd);
	}

	private static boolean allMatch(Pool[] before, Pool[] after, int count) {
		try {
			for(int pos = 0; pos < count; pos++) {
				// matches is applied slot by slot, so one differing shared slot ends in -100 and a
				// full frame.
				if(!before[pos].matches(after[pos]))
					return false;
			}
		} catch(RuntimeException ex) {
			throw passThrough(ex);
		}
		return true;
	}

	/**
	 * Counts entries rather than slots: a wide type counts once and moves pos past its second
	 * slot.
	 */
	private static int countSlots(Pool[] types, int offset, int limit) {
		int result = 0;
		try {
			int pos = offset;
			while(pos < limit) {
				Pool type = types[pos++];
				result++;
				if(type.isWide())
					pos++;
			}
		} catch(RuntimeException ex) {
			throw passThrough(ex);
		}
		return result;
	}

	/**
	 * Two passes are needed because the frame count is written before the frames. Offsets here are
	 * the absolute block starts, and every frame carries full local and stack lists.
	 */
	public AttributeData buildFrames(ConstantPool cp, BasicBlock[] blocks) {
		FrameBuilder build = new FrameBuilder();
		int frameCount = 0;
		int blockCount = blocks.length;
		boolean[] flags = new boolean[blockCount];
		BasicBlock first = blocks[0];
		try {
			// Block 0 is flagged by its frameMode alone, and prepareFrame is not called for it.
			flags[0] = first.frameMode > 0;
			if(flags[0]) frameCount++;
			for(int pos = 1; pos < blockCount; pos++) {
				BasicBlock follow = blocks[pos];
				if(flags[pos] = needsFrame(follow,
						blocks[pos - 1])) {
					frameCount++;
					follow.prepareFrame();
				}
			}
		} catch(RuntimeException ex) {
			throw passThrough(ex);
		}
		if(frameCount == 0)
			return null; // We don't have any frames.
		build.add(frameCount);
		for(int pos = 0; pos < blockCount; pos++) {
			if(flags[pos]) {
				fillFrame(build, cp,
							blocks[pos].start,
							blocks[pos]);
			}
		}
		return build.build(cp);
	}

	private void fillFrame(FrameBuilder build, ConstantPool cp, int offset,
			BasicBlock block) {
		build.add(offset);
		fillLocals(build, cp, block.locals, block.localCount);
		fillLocals(build, cp, block.stack, block.stackSize);
	}

	private void fillLocals(FrameBuilder build, ConstantPool cp,
			Pool[] types, int length) {
		try {
			// The count written first is the number of entries, which is the length minus the wide
			// second halves. Null slots are tolerated while counting.
			int wideCount = 0;
			for(int pos = 0; pos < length; pos++) {
				Pool type = types[pos];
				if(type != null && type.isWide()) {
					wideCount++;
					pos++;
				}
			}
			build.add(length - wideCount);
			for(int pos = 0; pos < length; pos++) {
				Pool type = types[pos];
				build.addType(type.getTag(),
						type.getInfo(cp));
				if(type.isWide())
					pos++;
			}
		} catch(RuntimeException ex) {
			throw passThrough(ex);
		}
	}

	private static <T extends Throwable> T passThrough
			(Exception e) throws T {
		// The cast to T is unchecked, so the same exception, checked or not, propagates unwrapped.
		// Callers write "throw passThrough(ex)" so the compiler treats the call site as a throw.
		throw (T) e;
	}

	// Decodes and caches the string at the given index. Even and odd
	// characters are decoded with two separate rolling keys derived
	// from the seed.
	private static String decrypt(int key, int seed) {
		// The argument is XORed with a constant and kept to 16 bits to pick a slot; each slot is
		// decoded once, then served from stringCache.
		key = key ^ 0xFE3 ;
		key = key & 0xffff ;
		if (stringCache[key] == null) {
			// A slot with no packed entry yields an empty string, and nothing is cached for it.
			if (decodedStrings[key] == null)
				return "";
			char[] encrypted = decodedStrings[key].toCharArray() ;
			// The low byte of the first character selects a base value through the fixed
			// substitution table below.
			int k = encrypted[0] & 0xff ;
			switch (k) {
				case 0 :
					k = 194 ;
					break ;
				case 1 :
					k = 223 ;
					break ;
				case 2 :
					k = 6 ;
					break ;
				case 3 :
					k = 255 ;
					break ;
				case 4 :
					k = 45 ;
					break ;
				case 5 :
					k = 233 ;
					break ;
				case 6 :
					k = 55 ;
					break ;
				case 7 :
					k = 148 ;
					break ;
				case 8 :
					k = 141 ;
					break ;
				case 9 :
					k = 229 ;
					break ;
				case 10 :
					k = 146 ;
					break ;
				case 11 :
					k = 98 ;
					break ;
				case 12 :
					k = 65 ;
					break ;
				case 13 :
					k = 133 ;
					break ;
				case 14 :
					k = 78 ;
					break ;
				case 15 :
					k = 109 ;
					break ;
				case 16 :
					k = 104 ;
					break ;
				case 17 :
					k = 191 ;
					break ;
				case 18 :
					k = 61 ;
					break ;
				case 19 :
					k = 253 ;
					break ;
				case 20 :
					k = 190 ;
					break ;
				case 21 :
					k = 182 ;
					break ;
				case 22 :
					k = 210 ;
					break ;
				case 23 :
					k = 76 ;
					break ;
				case 24 :
					k = 90 ;
					break ;
				case 25 :
					k = 41 ;
					break ;
				case 26 :
					k = 9 ;
					break ;
				case 27 :
					k = 12 ;
					break ;
				case 28 :
					k = 238 ;
					break ;
				case 29 :
					k = 47 ;
					break ;
				case 30 :
					k = 197 ;
					break ;
				case 31 :
					k = 173 ;
					break ;
				case 32 :
					k = 33 ;
					break ;
				case 33 :
					k = 14 ;
					break ;
				case 34 :
					k = 193 ;
					break ;
				case 35 :
					k = 137 ;
					break ;
				case 36 :
					k = 181 ;
					break ;
				case 37 :
					k = 243 ;
					break ;
				case 38 :
					k = 108 ;
					break ;
				case 39 :
					k = 216 ;
					break ;
				case 40 :
					k = 251 ;
					break ;
				case 41 :
					k = 18 ;
					break ;
				case 42 :
					k = 58 ;
					break ;
				case 43 :
					k = 124 ;
					break ;
				case 44 :
					k = 136 ;
					break ;
				case 45 :
					k = 235 ;
					break ;
				case 46 :
					k = 106 ;
					break ;
				case 47 :
					k = 247 ;
					break ;
				case 48 :
					k = 5 ;
					break ;
				case 49 :
					k = 206 ;
					break ;
				case 50 :
					k = 211 ;
					break ;
				case 51 :
					k = 79 ;
					break ;
				case 52 :
					k = 204 ;
					break ;
				case 53 :
					k = 144 ;
					break ;
				case 54 :
					k = 101 ;
					break ;
				case 55 :
					k = 166 ;
					break ;
				case 56 :
					k = 54 ;
					break ;
				case 57 :
					k = 224 ;
					break ;
				case 58 :
					k = 117 ;
					break ;
				case 59 :
					k = 240 ;
					break ;
				case 60 :
					k = 95 ;
					break ;
				case 61 :
					k = 172 ;
					break ;
				case 62 :
					k = 135 ;
					break ;
				case 63 :
					k = 59 ;
					break ;
				case 64 :
					k = 113 ;
					break ;
				case 65 :
					k = 42 ;
					break ;
				case 66 :
					k = 63 ;
					break ;
				case 67 :
					k = 116 ;
					break ;
				case 68 :
					k = 21 ;
					break ;
				case 69 :
					k = 218 ;
					break ;
				case 70 :
					k = 67 ;
					break ;
				case 71 :
					k = 123 ;
					break ;
				case 72 :
					k = 121 ;
					break ;
				case 73 :
					k = 38 ;
					break ;
				case 74 :
					k = 126 ;
					break ;
				case 75 :
					k = 185 ;
					break ;
				case 76 :
					k = 140 ;
					break ;
				case 77 :
					k = 0 ;
					break ;
				case 78 :
					k = 86 ;
					break ;
				case 79 :
					k = 103 ;
					break ;
				case 80 :
					k = 77 ;
					break ;
				case 81 :
					k = 200 ;
					break ;
				case 82 :
					k = 183 ;
					break ;
				case 83 :
					k = 99 ;
					break ;
				case 84 :
					k = 51 ;
					break ;
				case 85 :
					k = 188 ;
					break ;
				case 86 :
					k = 239 ;
					break ;
				case 87 :
					k = 19 ;
					break ;
				case 88 :
					k = 215 ;
					break ;
				case 89 :
					k = 24 ;
					break ;
				case 90 :
					k = 84 ;
					break ;
				case 91 :
					k = 85 ;
					break ;
				case 92 :
					k = 244 ;
					break ;
				case 93 :
					k = 30 ;
					break ;
				case 94 :
					k = 236 ;
					break ;
				case 95 :
					k = 28 ;
					break ;
				case 96 :
					k = 96 ;
					break ;
				case 97 :
					k = 102 ;
					break ;
				case 98 :
					k = 157 ;
					break ;
				case 99 :
					k = 169 ;
					break ;
				case 100 :
					k = 252 ;
					break ;
				case 101 :
					k = 170 ;
					break ;
				case 102 :
					k = 7 ;
					break ;
				case 103 :
					k = 159 ;
					break ;
				case 104 :
					k = 125 ;
					break ;
				case 105 :
					k = 107 ;
					break ;
				case 106 :
					k = 25 ;
					break ;
				case 107 :
					k = 48 ;
					break ;
				case 108 :
					k = 100 ;
					break ;
				case 109 :
					k = 36 ;
					break ;
				case 110 :
					k = 29 ;
					break ;
				case 111 :
					k = 163 ;
					break ;
				case 112 :
					k = 150 ;
					break ;
				case 113 :
					k = 151 ;
					break ;
				case 114 :
					k = 221 ;
					break ;
				case 115 :
					k = 8 ;
					break ;
				case 116 :
					k = 186 ;
					break ;
				case 117 :
					k = 219 ;
					break ;
				case 118 :
					k = 13 ;
					break ;
				case 119 :
					k = 82 ;
					break ;
				case 120 :
					k = 66 ;
					break ;
				case 121 :
					k = 242 ;
					break ;
				case 122 :
					k = 80 ;
					break ;
				case 123 :
					k = 149 ;
					break ;
				case 124 :
					k = 32 ;
					break ;
				case 125 :
					k = 217 ;
					break ;
				case 126 :
					k = 15 ;
					break ;
				case 127 :
					k = 232 ;
					break ;
				case 128 :
					k = 226 ;
					break ;
				case 129 :
					k = 152 ;
					break ;
				case 130 :
					k = 49 ;
					break ;
				case 131 :
					k = 91 ;
					break ;
				case 132 :
					k = 35 ;
					break ;
				case 133 :
					k = 248 ;
					break ;
				case 134 :
					k = 72 ;
					break ;
				case 135 :
					k = 52 ;
					break ;
				case 136 :
					k = 153 ;
					break ;
				case 137 :
					k = 75 ;
					break ;
				case 138 :
					k = 207 ;
					break ;
				case 139 :
					k = 97 ;
					break ;
				case 140 :
					k = 60 ;
					break ;
				case 141 :
					k = 46 ;
					break ;
				case 142 :
					k = 165 ;
					break ;
				case 143 :
					k = 189 ;
					break ;
				case 144 :
					k = 156 ;
					break ;
				case 145 :
					k = 44 ;
					break ;
				case 146 :
					k = 71 ;
					break ;
				case 147 :
					k = 202 ;
					break ;
				case 148 :
					k = 230 ;
					break ;
				case 149 :
					k = 145 ;
					break ;
				case 150 :
					k = 93 ;
					break ;
				case 151 :
					k = 83 ;
					break ;
				case 152 :
					k = 203 ;
					break ;
				case 153 :
					k = 111 ;
					break ;
				case 154 :
					k = 195 ;
					break ;
				case 155 :
					k = 161 ;
					break ;
				case 156 :
					k = 220 ;
					break ;
				case 157 :
					k = 53 ;
					break ;
				case 158 :
					k = 120 ;
					break ;
				case 159 :
					k = 131 ;
					break ;
				case 160 :
					k = 180 ;
					break ;
				case 161 :
					k = 154 ;
					break ;
				case 162 :
					k = 118 ;
					break ;
				case 163 :
					k = 129 ;
					break ;
				case 164 :
					k = 139 ;
					break ;
				case 165 :
					k = 31 ;
					break ;
				case 166 :
					k = 68 ;
					break ;
				case 167 :
					k = 178 ;
					break ;
				case 168 :
					k = 168 ;
					break ;
				case 169 :
					k = 73 ;
					break ;
				case 170 :
					k = 174 ;
					break ;
				case 171 :
					k = 177 ;
					break ;
				case 172 :
					k = 88 ;
					break ;
				case 173 :
					k = 225 ;
					break ;
				case 174 :
					k = 105 ;
					break ;
				case 175 :
					k = 81 ;
					break ;
				case 176 :
					k = 142 ;
					break ;
				case 177 :
					k = 234 ;
					break ;
				case 178 :
					k = 94 ;
					break ;
				case 179 :
					k = 132 ;
					break ;
				case 180 :
					k = 16 ;
					break ;
				case 181 :
					k = 89 ;
					break ;
				case 182 :
					k = 167 ;
					break ;
				case 183 :
					k = 201 ;
					break ;
				case 184 :
					k = 245 ;
					break ;
				case 185 :
					k = 205 ;
					break ;
				case 186 :
					k = 10 ;
					break ;
				case 187 :
					k = 138 ;
					break ;
				case 188 :
					k = 184 ;
					break ;
				case 189 :
					k = 23 ;
					break ;
				case 190 :
					k = 34 ;
					break ;
				case 191 :
					k = 241 ;
					break ;
				case 192 :
					k = 237 ;
					break ;
				case 193 :
					k = 130 ;
					break ;
				case 194 :
					k = 214 ;
					break ;
				case 195 :
					k = 122 ;
					break ;
				case 196 :
					k = 213 ;
					break ;
				case 197 :
					k = 3 ;
					break ;
				case 198 :
					k = 112 ;
					break ;
				case 199 :
					k = 11 ;
					break ;
				case 200 :
					k = 254 ;
					break ;
				case 201 :
					k = 179 ;
					break ;
				case 202 :
					k = 74 ;
					break ;
				case 203 :
					k = 2 ;
					break ;
				case 204 :
					k = 147 ;
					break ;
				case 205 :
					k = 128 ;
					break ;
				case 206 :
					k = 37 ;
					break ;
				case 207 :
					k = 57 ;
					break ;
				case 208 :
					k = 92 ;
					break ;
				case 209 :
					k = 222 ;
					break ;
				case 210 :
					k = 134 ;
					break ;
				case 211 :
					k = 69 ;
					break ;
				case 212 :
					k = 164 ;
					break ;
				case 213 :
					k = 26 ;
					break ;
				case 214 :
					k = 192 ;
					break ;
				case 215 :
					k = 17 ;
					break ;
				case 216 :
					k = 143 ;
					break ;
				case 217 :
					k = 209 ;
					break ;
				case 218 :
					k = 127 ;
					break ;
				case 219 :
					k = 110 ;
					break ;
				case 220 :
					k = 176 ;
					break ;
				case 221 :
					k = 249 ;
					break ;
				case 222 :
					k = 50 ;
					break ;
				case 223 :
					k = 208 ;
					break ;
				case 224 :
					k = 119 ;
					break ;
				case 225 :
					k = 250 ;
					break ;
				case 226 :
					k = 155 ;
					break ;
				case 227 :
					k = 246 ;
					break ;
				case 228 :
					k = 212 ;
					break ;
				case 229 :
					k = 160 ;
					break ;
				case 230 :
					k = 114 ;
					break ;
				case 231 :
					k = 4 ;
					break ;
				case 232 :
					k = 20 ;
					break ;
				case 233 :
					k = 198 ;
					break ;
				case 234 :
					k = 1 ;
					break ;
				case 235 :
					k = 56 ;
					break ;
				case 236 :
					k = 70 ;
					break ;
				case 237 :
					k = 27 ;
					break ;
				case 238 :
					k = 231 ;
					break ;
				case 239 :
					k = 196 ;
					break ;
				case 240 :
					k = 158 ;
					break ;
				case 241 :
					k = 39 ;
					break ;
				case 242 :
					k = 40 ;
					break ;
				case 243 :
					k = 187 ;
					break ;
				case 244 :
					k = 115 ;
					break ;
				case 245 :
					k = 171 ;
					break ;
				case 246 :
					k = 175 ;
					break ;
				case 247 :
					k = 162 ;
					break ;
				case 248 :
					k = 87 ;
					break ;
				case 249 :
					k = 43 ;
					break ;
				case 250 :
					k = 228 ;
					break ;
				case 251 :
					k = 227 ;
					break ;
				case 252 :
					k = 22 ;
					break ;
				case 253 :
					k = 199 ;
					break ;
				case 254 :
					k = 62 ;
					break ;
				default :
					k = 64 ;
			} ;

			// The low and high bytes of the seed, each minus the base value, wrapped into 0..255,
			// become the starting keys for even and odd positions.
			int keyA = (seed & 0xFF)        - k ;
			int keyB = ((seed & 0xFFFF) >>> 8) - k;
			if (keyA < 0) keyA += 256;
			if (keyB < 0) keyB += 256;
			for (int i = 0; i < encrypted.length; i++) {
				int mask = i % 2 == 0 ? keyA : keyB;
				encrypted[i] ^= mask;

				if (i % 2 == 0) {
					// (k >>> 3) | (k << 5) masked to 8 bits rotates the key right by 3 (0x01
					// becomes 0x20). It is then XORed with the character just produced, so each
					// key depends on all earlier characters of its parity.
					keyA = ((keyA >>> 3) | (keyA << 5)) ^ (int)(encrypted[i]);
					keyA &= 0xFF;
				} else {
					keyB = ((keyB >>> 3) | (keyB << 5)) ^ (int)(encrypted[i]);
					keyB &= 0xFF;
				}

			}
			// The result is interned and stored, so later calls return the same String object.
			stringCache[key] = new String(encrypted).intern() ;
		}

		return stringCache[key] ;
	}

	private static final String[] decodedStrings,
        stringCache;

	static {

		// Unpacks up to four packed entries into decodedStrings when the class loads.
		String[] strings = new String[4];
		int stringIndex = 0;
		String input = "";
		int inputLength = input.length();
		int inputPos = -1;
		// The first block has a fixed length, and each later block's length is the character just
		// before it.
		char blockSize = 19;
		// The first packed input is decoded with key 91, the second with key 45.
		int blockKey = 91;
		while (inputLength > 0) {

			inputPos += 1;
			char[] block = input.substring(inputPos, inputPos + blockSize).toCharArray();
			int cursor = 0;
			do {
				int mix;
				switch (cursor % 7) {
					case 0:
						mix = 92;
						break;
					case 1:
						mix = 72;
						break;
					case 2:
						mix = 58;
						break;
					case 3:
						mix = 70;
						break;
					case 4:
						mix = 98;
						break;
					case 5:
						mix = 12;
						break;
					default:
						mix = 86;
						break;
				}
				// Each character is XORed with the input's key combined with one of seven values
				// chosen by its position in the block.
				block[cursor] = (char) (block[cursor] ^ (blockKey ^ mix));
				cursor++;
			} while (cursor < block.length);
			strings[stringIndex++] = new String(block).intern();

			inputPos += blockSize;
			if (inputPos < inputLength) {
				blockSize = input.charAt(inputPos);
				continue;
			}
			// After the first input ends, a second one is read with key 45 and a first block
			// length of 31; the loop stops when that one ends.
			if (blockKey == 45)
				break;
			input = "";
			inputLength = input.length();
			blockSize = 31;
			inputPos = -1;
			blockKey = 45;

		}
		decodedStrings = strings;
		// The cache has the same four slots as the packed table and is filled lazily by decrypt.
		stringCache = new String[4];
	}

}
