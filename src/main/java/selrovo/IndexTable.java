package selrovo;

class IndexTable {
    byte[] data;

    IndexTable(byte[] data) {
        this.data = data;
    }

    // the key is the byte just before the given position
    int locate(int pos, int key) {
        return pos - 1;
    }

    int resolve(int offset) {
        return offset;
    }
}
