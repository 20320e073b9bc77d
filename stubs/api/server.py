#!/usr/bin/env python3
"""Stand-in for the app's own API server (the v1/*.php endpoints of ApiService), which can't be had
here. It serves every endpoint from data.json beside this file and answers each query parameter
for real; "{base}" in the data becomes this server's own address. Under /media/ it serves small
media files: live.m3u8 from media/, and clip.wav, half a second of silence made here. It prints
one line per request: path, query and the User-Agent, Referer, Origin and Authorization headers.

    python3 stubs/api/server.py [--port 8080] [--data stubs/api/data.json]
"""
import argparse
import json
import os
import struct
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))


def wav_silence(seconds=0.5, rate=8000):
    frames = int(seconds * rate)
    header = b'RIFF' + struct.pack('<I', 36 + frames) + b'WAVEfmt ' + struct.pack(
        '<IHHIIHH', 16, 1, 1, rate, rate, 1, 8) + b'data' + struct.pack('<I', frames)
    return header + b'\x80' * frames


def int_param(query, name):
    value = query.get(name, [None])[0]
    return None if value in (None, '') else int(value)


def answer(data, path, query):
    """The JSON body of an API path, or None for an unknown one."""
    status = query.get('status', ['all'])[0].lower()

    def status_ok(item):
        return status == 'all' or (item.get('status') or '').lower() == status

    if path == '/v1/matches.php':
        category = int_param(query, 'category_id')
        return [m for m in data['matches']
                if status_ok(m) and (category is None or m['categoryId'] == category)]
    if path == '/v1/channels.php':
        category = int_param(query, 'category_id')
        return [c for c in data['channels']
                if status_ok(c) and (not category or c['category_id'] == category)]
    if path == '/v1/streams.php':
        match_id = int_param(query, 'match_id')
        return [s for s in data['streams'] if s['matchId'] == match_id]
    if path == '/v1/channel_streams.php':
        channel_id = int_param(query, 'channel_id')
        streams = [s for s in data['channel_streams'] if s['channel_id'] == channel_id]
        return {'status': bool(streams), 'data': streams}
    name = path[len('/v1/'):-len('.php')] if path.startswith('/v1/') and path.endswith('.php') else None
    return data.get(name) if name in ('app_info', 'categories', 'highlights', 'config',
                                      'update_config', 'channel_categories') else None


class Handler(BaseHTTPRequestHandler):
    data = None

    def do_GET(self):
        url = urlparse(self.path)
        print('%s ?%s User-Agent=%s Referer=%s Origin=%s Authorization=%s' % (
            url.path, url.query, self.headers.get('User-Agent'), self.headers.get('Referer'),
            self.headers.get('Origin'), self.headers.get('Authorization')), flush=True)
        body, kind = None, 'application/json'
        if url.path == '/media/clip.wav':
            body, kind = wav_silence(), 'audio/wav'
        elif url.path.startswith('/media/'):
            file = os.path.join(HERE, 'media', os.path.basename(url.path))
            if os.path.isfile(file):
                body, kind = open(file, 'rb').read(), 'application/vnd.apple.mpegurl'
        else:
            base = 'http://%s/' % self.headers.get('Host')
            result = answer(self.data, url.path, parse_qs(url.query))
            if result is not None:
                body = json.dumps(result).replace('{base}', base).encode()
        if body is None:
            self.send_error(404)
            return
        self.send_response(200)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        pass


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument('--port', type=int, default=8080)
    parser.add_argument('--data', default=os.path.join(HERE, 'data.json'))
    args = parser.parse_args()
    with open(args.data, encoding='utf-8') as f:
        Handler.data = json.load(f)
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    print('Stub API server on http://127.0.0.1:%d/' % server.server_port, flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        sys.exit(0)


if __name__ == '__main__':
    main()
