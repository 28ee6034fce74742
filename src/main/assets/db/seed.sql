-- Content bundled with the app: everything up to Constants.NEWEST_UPDATE_TIME (1462798800);
-- later content comes from the update server.

INSERT INTO applications (id, title, theme, hashtag, bundle_id, background_set)
VALUES ('pdd', 'Pensamento do Dia', 'LIGHT', '#pensamentododia', 'com.syranix.pensamentododia', 'default');

INSERT INTO quotes (id, application_id, text, type, media_url, image_post_url, thumb_url, update_time, author, source, category, ord,
                    contributor_id, contributor_nick, contributor_avatar, contributor_source, contributor_state)
VALUES ('1', 'pdd', 'Cada manhã traz uma página em branco; escreva nela com calma.', 'T', '', 'http://updates.sampledev.example/img/post-1.png', '', '1462100000', '', '', '', '1',
        '', '', '', '', 0);

INSERT INTO quotes (id, application_id, text, type, media_url, image_post_url, thumb_url, update_time, author, source, category, ord,
                    contributor_id, contributor_nick, contributor_avatar, contributor_source, contributor_state)
VALUES ('2', 'pdd', 'Pequenos passos dados todos os dias levam mais longe do que grandes saltos adiados.', 'T', '', 'http://updates.sampledev.example/img/post-2.png', '', '1462300000', '', '', '', '2',
        '', '', '', '', 0);

INSERT INTO quotes (id, application_id, text, type, media_url, image_post_url, thumb_url, update_time, author, source, category, ord,
                    contributor_id, contributor_nick, contributor_avatar, contributor_source, contributor_state)
VALUES ('3', 'pdd', 'Quem aprende a escutar descobre que o silêncio também ensina.', 'T', '', 'http://updates.sampledev.example/img/post-3.png', '', '1462500000', '', '', '', '3',
        '', '', '', '', 0);

INSERT INTO quotes (id, application_id, text, type, media_url, image_post_url, thumb_url, update_time, author, source, category, ord,
                    contributor_id, contributor_nick, contributor_avatar, contributor_source, contributor_state)
VALUES ('4', 'pdd', 'A gentileza que você oferece hoje volta por caminhos que você nem imagina.', 'T', '', 'http://updates.sampledev.example/img/post-4.png', '', '1462650000', '', '', '', '4',
        'c2', 'Marina', '', 'email', 1);

INSERT INTO quotes (id, application_id, text, type, media_url, image_post_url, thumb_url, update_time, author, source, category, ord,
                    contributor_id, contributor_nick, contributor_avatar, contributor_source, contributor_state)
VALUES ('5', 'pdd', 'Não espere o momento perfeito: comece agora e aperfeiçoe no caminho.', 'T', '', 'http://updates.sampledev.example/img/post-5.png', '', '1462790000', '', '', '', '5',
        '', '', '', '', 0);

INSERT INTO quotes (id, application_id, text, type, media_url, image_post_url, thumb_url, update_time, author, source, category, ord,
                    contributor_id, contributor_nick, contributor_avatar, contributor_source, contributor_state)
VALUES ('6', 'pdd', 'Respire fundo: a pressa raramente chega antes da calma.', 'I', 'http://updates.sampledev.example/img/quote-6.png',
        'http://updates.sampledev.example/img/post-6.png', '', '1462550000', '', '', '', '6', '', '', '', '', 0);

INSERT INTO quotes (id, application_id, text, type, media_url, image_post_url, thumb_url, update_time, author, source, category, ord,
                    contributor_id, contributor_nick, contributor_avatar, contributor_source, contributor_state)
VALUES ('7', 'pdd', 'Um minuto de silêncio por dia muda a forma como você ouve o mundo.', 'Y', 'https://www.youtube.com/watch?v=Xq3nT8pLm2A',
        'http://updates.sampledev.example/img/post-7.png', 'http://updates.sampledev.example/img/thumb-7.png', '1462600000', '', '', '', '7',
        '', '', '', '', 0);

INSERT INTO quote_tags (quote_id, tag) VALUES ('1', 'calma');
INSERT INTO quote_tags (quote_id, tag) VALUES ('1', 'reflexão');
INSERT INTO quote_tags (quote_id, tag) VALUES ('2', 'motivação');
INSERT INTO quote_tags (quote_id, tag) VALUES ('3', 'reflexão');
INSERT INTO quote_tags (quote_id, tag) VALUES ('4', 'gentileza');
INSERT INTO quote_tags (quote_id, tag) VALUES ('5', 'coragem');
INSERT INTO quote_tags (quote_id, tag) VALUES ('5', 'motivação');
INSERT INTO quote_tags (quote_id, tag) VALUES ('6', 'calma');
INSERT INTO quote_tags (quote_id, tag) VALUES ('7', 'reflexão');

INSERT INTO answers (id, quote_id, text, author, source, image_url)
VALUES ('s1', '3', 'Escutar de verdade é deixar a própria pressa do lado de fora.', '', '', '');
