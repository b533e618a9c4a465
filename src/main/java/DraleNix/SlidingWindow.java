/*
 * Buffers an input stream in a fixed byte array so the caller can look back over recent bytes and
 * ahead over upcoming ones. Create sizes the array, SetStream and Init begin reading, and MovePos
 * advances _pos. When _pos passes _posLimit, MovePos shifts the array down and refills it.
 * GetMatchLen compares bytes at the current position with bytes a given distance earlier.
 */
package DraleNix;

import java.io.IOException;
import java.io.InputStream;

public class SlidingWindow 
{
	public byte[] _buffer;
	InputStream _stream;
	int _posLimit;
	boolean _streamEndWasReached;
	int _pointerToLastSafePosition;

	public int _bufferOffset;

	public int _blockSize; // Size of Allocated memory block
	public int _pos; // offset (from _bufferOffset) of virtual beginning
	int _keepSizeBefore; // how many BYTEs must be kept in buffer before
							// _pos
	int _keepSizeAfter; // how many BYTEs must be kept buffer after _pos
	public int _streamPos; // offset (from _bufferOffset) of first not read
							// byte from Stream

	public void MoveBlock()
	{
		// Keeps _keepSizeBefore bytes behind _pos plus one more. With _bufferOffset 0, _pos 100
		// and _keepSizeBefore 40, offset becomes 59, bytes 59 onward move to index 0, and
		// _bufferOffset becomes -59, so _pos and _streamPos still index the same data.
		int offset = _bufferOffset + _pos - _keepSizeBefore;
		// we need one additional byte, since MovePos moves on 1 byte.
		if (offset > 0)
			offset--;

		int numBytes = _bufferOffset + _streamPos - offset;
		
		for (int i = 0; i < numBytes; i++)
			_buffer[i] = _buffer[offset + i];
		_bufferOffset -= offset;
	}

	public void ReadBlock() throws IOException
	{
		if (_streamEndWasReached)
			return;
		
		while (true)
		{
			// Free space left at the end of the array; zero means the buffer is full.
			int size = (0 - _bufferOffset) + _blockSize - _streamPos;
			
			if (size == 0)
				return;
			
			int numReadBytes = _stream.read(_buffer, _bufferOffset + _streamPos, size);
			
			if (numReadBytes == -1)
			{
				_posLimit = _streamPos;
				int pointerToPosition = _bufferOffset + _posLimit;
				if (pointerToPosition > _pointerToLastSafePosition)
					_posLimit = _pointerToLastSafePosition - _bufferOffset;

				_streamEndWasReached = true;
				return;
			}
			_streamPos += numReadBytes;
			// _posLimit stays _keepSizeAfter bytes behind the data read, so lookahead is available
			// at every position up to it.
			if (_streamPos >= _pos + _keepSizeAfter)
				_posLimit = _streamPos - _keepSizeAfter;
		}
	}

	void Free()
	{
		_buffer = null;
	}

	public void Create(int keepSizeBefore, int keepSizeAfter, int keepSizeReserv)
	{
		_keepSizeBefore = keepSizeBefore;
		_keepSizeAfter = keepSizeAfter;
		int blockSize = keepSizeBefore + keepSizeAfter + keepSizeReserv;
		if (_buffer == null || _blockSize != blockSize)
		{
			Free();
			_blockSize = blockSize;
			_buffer = new byte[_blockSize];
		}
		_pointerToLastSafePosition = _blockSize - keepSizeAfter;
	}

	public void SetStream(InputStream stream)
	{
		_stream = stream;
	}

	public void ReleaseStream()
	{
		_stream = null;
	}

	public void Init() throws IOException
	{
		_bufferOffset = 0;
		_pos = 0;
		_streamPos = 0;
		_streamEndWasReached = false;
		ReadBlock();
	}

	public void MovePos() throws IOException
	{
		_pos++;
		if (_pos > _posLimit)
		{
			int pointerToPosition = _bufferOffset + _pos;
			if (pointerToPosition > _pointerToLastSafePosition)
				MoveBlock();
			ReadBlock();
		}
	}

	public byte GetIndexByte(int index)
	{
		return _buffer[_bufferOffset + _pos + index];
	}

	public int GetMatchLen(int index, int distance, int limit)
	{
		if (_streamEndWasReached)
			if ((_pos + index) + limit > _streamPos)
				limit = _streamPos - (_pos + index);
		// The increment makes distance 0 compare against the byte immediately before.
		distance++;
		int pby = _bufferOffset + _pos + index;

		int i;
		for (i = 0; i < limit && _buffer[pby + i] == _buffer[pby + i - distance]; i++)
			;
		return i;
	}

	public int GetNumAvailableBytes()
	{
		return _streamPos - _pos;
	}

	public void ReduceOffsets(int subValue)
	{
		_bufferOffset += subValue;
		_posLimit -= subValue;
		_pos -= subValue;
		_streamPos -= subValue;
	}
}
